/*
 * Holds named int constants, one per text entry, so other code can refer to each entry by name
 * rather than by raw value. The class is final and has only static final int fields, so it keeps
 * no state and has no behaviour. Values strictly increase in declaration order, with gaps between
 * some groups.
 */
package app.strings;

public final class StringIds {

    /**
     * The abc_-prefixed block is contiguous: 27 fields running from 2131558400 to 2131558426, one
     * step per field with no gap.
     */
    public static final int abc_action_bar_home_description = 2131558400;

    public static final int abc_action_bar_up_description = 2131558401;

    public static final int abc_action_menu_overflow_description = 2131558402;

    public static final int abc_action_mode_done = 2131558403;

    public static final int abc_activity_chooser_view_see_all = 2131558404;

    public static final int abc_activitychooserview_choose_application = 2131558405;

    public static final int abc_capital_off = 2131558406;

    public static final int abc_capital_on = 2131558407;

    public static final int abc_menu_alt_shortcut_label = 2131558408;

    public static final int abc_menu_ctrl_shortcut_label = 2131558409;

    public static final int abc_menu_delete_shortcut_label = 2131558410;

    public static final int abc_menu_enter_shortcut_label = 2131558411;

    public static final int abc_menu_function_shortcut_label = 2131558412;

    public static final int abc_menu_meta_shortcut_label = 2131558413;

    public static final int abc_menu_shift_shortcut_label = 2131558414;

    public static final int abc_menu_space_shortcut_label = 2131558415;

    public static final int abc_menu_sym_shortcut_label = 2131558416;

    public static final int abc_prepend_shortcut_label = 2131558417;

    public static final int abc_search_hint = 2131558418;

    public static final int abc_searchview_description_clear = 2131558419;

    public static final int abc_searchview_description_query = 2131558420;

    public static final int abc_searchview_description_search = 2131558421;

    public static final int abc_searchview_description_submit = 2131558422;

    public static final int abc_searchview_description_voice = 2131558423;

    public static final int abc_shareactionprovider_share_with = 2131558424;

    public static final int abc_shareactionprovider_share_with_application = 2131558425;

    public static final int abc_toolbar_collapse_description = 2131558426;

    /**
     * Values jump here from 2131558426 to 2131558445. Later jumps, such as 2131558460 to
     * 2131558476 and 2131558477 to 2131558546, show that neighbouring names need not have
     * neighbouring values.
     */
    public static final int app_name = 2131558445;

    public static final int arrive_notification_message = 2131558446;

    public static final int cancel = 2131558454;

    public static final int click_notification_message = 2131558455;

    public static final int dummy_button = 2131558458;

    public static final int dummy_content = 2131558459;

    public static final int end_time = 2131558460;

    public static final int ok = 2131558476;

    public static final int pause_push = 2131558477;

    public static final int recv_passthrough_message = 2131558546;

    public static final int register_fail = 2131558547;

    public static final int register_success = 2131558548;

    public static final int resume_push = 2131558549;

    public static final int search_menu_title = 2131558550;

    /**
     * From here, status texts come in triples with consecutive values: an action, then its _fail
     * and _success forms. For example set_accept_time is 2131558552, set_accept_time_fail
     * 2131558553 and set_accept_time_success 2131558554. The same pattern repeats for account,
     * alias and topic and for their unset and unsubscribe forms.
     */
    public static final int set_accept_time = 2131558552;

    public static final int set_accept_time_fail = 2131558553;

    public static final int set_accept_time_success = 2131558554;

    public static final int set_account = 2131558555;

    public static final int set_account_fail = 2131558556;

    public static final int set_account_success = 2131558557;

    public static final int set_alias = 2131558558;

    public static final int set_alias_fail = 2131558559;

    public static final int set_alias_success = 2131558560;

    public static final int start_time = 2131558564;

    public static final int status_bar_notification_info_overflow = 2131558565;

    public static final int subscribe_topic = 2131558566;

    public static final int subscribe_topic_fail = 2131558567;

    public static final int subscribe_topic_success = 2131558568;

    public static final int unset_account = 2131558569;

    public static final int unset_account_fail = 2131558570;

    public static final int unset_account_success = 2131558571;

    public static final int unset_alias = 2131558572;

    public static final int unset_alias_fail = 2131558573;

    public static final int unset_alias_success = 2131558574;

    public static final int unsubscribe_topic = 2131558575;

    public static final int unsubscribe_topic_fail = 2131558576;

    public static final int unsubscribe_topic_success = 2131558577;
}
