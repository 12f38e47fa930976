/*
 * Tests of the consent screen: its two policy links; agreement, which opens the game and is
 * remembered in the SdkUtils preferences; the in-page viewer for each policy; and refusal, which
 * asks again before ending the process.
 */
package cn.raldetia.pdk.mi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.raldetia.egret.sdk.SdkUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class PrivacyActivityTest extends AppHarness {
    private static PrivacyActivity start() {
        return Robolectric.buildActivity(PrivacyActivity.class).setup().get();
    }

    private static ClickableSpan[] links(PrivacyActivity activity) {
        // The message must hold exactly two clickable spans, the privacy policy first and the user
        // agreement second, so a span's index matches the type that getPolicyUrl expects.
        Spanned text = (Spanned) ((TextView) activity.findViewById(R.id.dialog_message)).getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(spans[0]), text.getSpanEnd(spans[0])).toString());
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(spans[1]), text.getSpanEnd(spans[1])).toString());
        return spans;
    }

    @Test
    public void consentOpensTheGameAndIsRemembered() {
        PrivacyActivity activity = start();
        for (ClickableSpan link : links(activity)) {
            TextPaint paint = new TextPaint();
            // updateDrawState applies the link style to a fresh paint, which must come out red and
            // underlined.
            link.updateDrawState(paint);
            assertEquals(Color.RED, paint.getColor());
            assertTrue(paint.isUnderlineText());
        }
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.dialog_button_ok).performClick();
        // Agreeing stores 1 under PrivacyActivity_FirstIn, starts LSGame and finishes the consent
        // screen.
        assertEquals("1", SdkUtils.getStringPref("PrivacyActivity_FirstIn", "0"));
        assertEquals(LSGame.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // With the flag stored, a new consent screen goes straight to the game and finishes
        // without any user action.
        PrivacyActivity later = start();
        assertEquals(LSGame.class.getName(), shadowOf(later).getNextStartedActivity().getComponent().getClassName());
        assertTrue(later.isFinishing());
    }

    @Test
    public void policyLinksShowTheirPageUntilClosed() {
        PrivacyActivity activity = start();
        WebView webView = activity.findViewById(R.id.webview);
        View close = activity.findViewById(R.id.btnwebclose);
        // The viewer starts hidden and must be hidden again after each link is closed.
        assertEquals(View.INVISIBLE, webView.getVisibility());

        for (int type = 0; type < 2; type++) {
            links(activity)[type].onClick(activity.findViewById(R.id.dialog_message));
            assertEquals(View.VISIBLE, webView.getVisibility());
            assertEquals(View.VISIBLE, close.getVisibility());
            assertEquals(SdkUtils.getPolicyUrl(type), shadowOf(webView).getLastLoadedUrl());
            // The first link is closed with the close button and the second with the back key,
            // which the activity consumes by returning true.
            if (type == 0) {
                close.performClick();
            } else {
                assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
            }
            assertEquals(View.INVISIBLE, webView.getVisibility());
            assertEquals(View.INVISIBLE, close.getVisibility());
        }
        // Closing a page leaves the consent screen open.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void refusalAsksThenEndsTheProcess() {
        PrivacyActivity activity = start();
        activity.findViewById(R.id.dialog_button_cancel).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // On the first refusal the positive button dismisses the dialog and keeps the screen; on
        // the next refusal the negative button ends the process.
        assertEquals("再看看", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());

        activity.findViewById(R.id.dialog_button_cancel).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不同意并退出", again.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        assertExits(() -> {
            again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            idle();
        });
    }
}
