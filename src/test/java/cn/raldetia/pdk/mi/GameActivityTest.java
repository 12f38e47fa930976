/*
 * Tests of the game screen LSGame and the command routing behind it: startup wiring, routing by
 * sdkname, the back key, the exit and share dialogs, lifecycle forwarding, and battery and
 * screen-size reports. The probe handler records what reaches it so routing and lifecycle order
 * can be asserted, and raw unwraps the retjson string that each native-to-game message carries.
 */
package cn.raldetia.pdk.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.raldetia.egret.sdk.core.BaseSdk;
import com.raldetia.egret.sdk.core.BatteryReceiver;
import com.raldetia.egret.sdk.core.SDKBean;
import com.raldetia.egret.sdk.core.SdkManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import runtime.loader.core.RuntimeLoader;

public class GameActivityTest extends AppHarness {
    /**
     * retjson holds a JSON object serialized as a string, so it is parsed a second time.
     */
    private static JSONObject raw(JSONObject sent) throws Exception {
        return new JSONObject(sent.getString("retjson"));
    }

    /** A handler that notes each command and lifecycle call it gets. */
    private static BaseSdk probe(List<String> seen) {
        return new BaseSdk() {
            @Override
            public boolean initialize() {
                return true;
            }

            @Override
            public boolean handleCommand(int cmd, SDKBean bean) {
                // Each command is noted as cmd:account:cmdJson, with an empty account when the
                // data has none.
                seen.add(cmd + ":" + bean.getAccount() + ":" + bean.getCmdJson());
                return false;
            }

            @Override
            public void onCreate() {
                seen.add("create");
            }

            @Override
            public void onStart() {
                seen.add("start");
            }

            @Override
            public void onResume() {
                seen.add("resume");
            }

            @Override
            public void onPause() {
                seen.add("pause");
            }

            @Override
            public void onStop() {
                seen.add("stop");
            }

            @Override
            public void onRestart() {
                seen.add("restart");
            }

            @Override
            public void onDestroy() {
                seen.add("destroy");
            }
        };
    }

    @Test
    public void startJoinsTheEngineAndTheHandlers() throws Exception {
        // The deep link's query is percent-decoded into launchParams, so nick=li%20wei arrives as
        // li wei.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("cn.raldetia.pdk.mi://open?room=8821&nick=li%20wei"))
                .addCategory(Intent.CATEGORY_BROWSABLE);
        // The target is resolved from the manifest's browsable filter, so the cast below fails if
        // the link does not route to LSGame.
        String target = RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(view, PackageManager.MATCH_DEFAULT_ONLY).activityInfo.name;
        LSGame game = (LSGame) Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class), view).setup().get();
        SdkManager sdkManager = SdkManager.getInstance();

        // After startup the bridge's root layout must be the first child of the content view, this
        // activity must be the main activity, and the runtime must be loaded.
        assertSame(bridge().getRootLayout(), ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0));
        assertSame(game, sdkManager.getMainActivity());
        assertTrue(RuntimeLoader.getInstance().isLoaded());
        assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .anyMatch(r -> r.broadcastReceiver instanceof BatteryReceiver));
        // Each of these handler names must be registered during startup.
        for (String name : new String[]{"xiaomi", "PICKIMAGE", "VIDEOVIEW", "WINDOWWEBVIEW", "weichat"}) {
            assertNotNull(name, sdkManager.getSdk(name));
        }
        assertTrue(ShadowLog.getLogsForTag("SDKManager").stream().anyMatch(l -> l.msg.equals("小米sdkonMainActivityCreate")));
        assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        JSONObject launch = new JSONObject(sdkManager.launchParams);
        assertEquals("8821", launch.getString("room"));
        assertEquals("li wei", launch.getString("nick"));
    }

    @Test
    public void commandsReachTheHandlerTheyName() throws Exception {
        startGame();
        List<String> seen = new ArrayList<>();
        SdkManager.getInstance().registerSdkWithNameAndArgs("probe", probe(seen));

        send("{\"sdkname\":\"probe\",\"sdkcmd\":5,\"data\":{\"account\":\"a1\"}}");
        send("{\"sdkname\":\"xiaomi\",\"sdkcmd\":5,\"data\":{\"account\":\"a2\"}}");
        send("{\"sdkcmd\":11,\"data\":{\"eventname\":\"other\"}}");
        send("{\"sdkcmd\":5}");
        // Only the probe-named command and the unnamed command 11 reach the probe; the command
        // naming another handler and the unnamed command 5 without data do not.
        assertEquals(List.of("5:a1:{\"account\":\"a1\"}", "11::{\"eventname\":\"other\"}"), seen);

        // An unknown sdkname is logged, not thrown.
        send("{\"sdkname\":\"nobody\",\"sdkcmd\":1}");
        assertTrue(ShadowLog.getLogsForTag("SDKManager").stream().anyMatch(l -> l.msg.endsWith("not find sdkKey:nobody")));
    }

    @Test
    public void backKeyGoesToTheGame() throws Exception {
        startGame().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The back key reaches the game as command 10 with its Android key code, which is 4 for
        // KEYCODE_BACK.
        assertEquals(10, lastSent().getInt("sdkcmd"));
        assertEquals(4, raw(lastSent()).getInt("keyCode"));
    }

    @Test
    public void exitAsksThenEndsTheProcess() {
        startGame();
        // Command 14 carries no sdkname and opens the exit confirmation.
        send("{\"sdkcmd\":14}");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("确定结束游戏吗？", shadowOf(dialog).getTitle().toString());
        // The click is followed by idle so any exit posted to the main looper runs inside
        // assertExits.
        assertExits(() -> {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            idle();
        });
    }

    @Test
    public void shareExplainsOrSaysItIsMissing() {
        startGame();
        // shareType 0 opens an explanation dialog, and shareType 1 shows a toast saying sharing is
        // not available in this build.
        send("{\"sdkname\":\"weichat\",\"sdkcmd\":4,\"data\":{\"shareType\":0}}");
        assertEquals("分享说明", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        send("{\"sdkname\":\"weichat\",\"sdkcmd\":4,\"data\":{\"shareType\":1}}");
        assertEquals("非官方版暂无微信分享功能！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void lifecycleReachesTheHandlersAsItHappens() {
        List<String> seen = new ArrayList<>();
        // The probe is added before the activity exists, so it also sees onCreate.
        SdkManager.getInstance().addSdk("probe", probe(seen));
        ActivityController<LSGame> game = Robolectric.buildActivity(LSGame.class).setup();
        game.pause().stop().restart().resume();
        // Back press adds no lifecycle call; the expected list shows restart followed by start and
        // resume, the order Android uses.
        game.get().onBackPressed();
        game.pause().stop().destroy();
        assertEquals(List.of("create", "start", "resume", "pause", "stop", "restart", "start", "resume",
                "pause", "stop", "destroy"), seen);
    }

    @Test
    public void batteryChangesReachTheGameAfterAPause() throws Exception {
        // The pause and resume must not unregister the receiver: a broadcast sent after them still
        // reaches the game.
        Robolectric.buildActivity(LSGame.class).setup().pause().resume();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 21).putExtra(BatteryManager.EXTRA_SCALE, 50));
        idle();
        assertEquals(BatteryReceiver.CMD_BATTERY, lastSent().getInt("sdkcmd"));
        assertEquals(42, raw(lastSent()).getInt("battery"));
    }

    @Test
    public void screenModesFollowTheConfiguration() throws Exception {
        ActivityController<LSGame> controller = Robolectric.buildActivity(LSGame.class).setup();
        View decor = controller.get().getWindow().getDecorView();
        // Switching to a wide landscape configuration should apply the full-screen flags and
        // report the new size under command 13.
        RuntimeEnvironment.setQualifiers("w800dp-h400dp-land");
        controller.configurationChange();

        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_FULLSCREEN) != 0);
        assertEquals(13, lastSent().getInt("sdkcmd"));
        assertTrue(raw(lastSent()).getInt("width") > raw(lastSent()).getInt("height"));
        int sentBefore = sent().size();
        // A second change with the same configuration sends nothing, so the size is reported only
        // when it changes.
        controller.configurationChange();
        assertEquals(sentBefore, sent().size());

        // Entering multi-window replaces the flags with SYSTEM_UI_FLAG_VISIBLE.
        controller.get().onMultiWindowModeChanged(true, controller.get().getResources().getConfiguration());
        assertEquals(View.SYSTEM_UI_FLAG_VISIBLE, decor.getSystemUiVisibility());
    }
}
