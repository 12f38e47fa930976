/*
 * Checks the web pages the game can open: an overlay web view placed over the game by commands,
 * and the full-screen WebActivity opened through the bridge's openWebView call, with its toolbar
 * options, link routing by URL scheme and JavaScript dialogs. The WebActivity tests share
 * openWebView, which builds the screen from the intent the main activity started, and page, which
 * reaches the platform web view's shadow to inspect loads and the installed clients.
 */
package com.raldetia.egret.sdk.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.widget.EditText;
import android.widget.TextView;

import com.game.app.R;

import cn.raldetia.pdk.mi.AppHarness;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

public class WebTest extends AppHarness {
    private WebActivity openWebView(String options) {
        bridge().callFromJs("openWebView", "{\"url\":\"https://game.example/notice\"," + options + "}");
        // Robolectric only records the intent the main activity starts, so the WebActivity is
        // built from that intent here.
        Intent intent = shadowOf(SdkManager.getInstance().getMainActivity()).getNextStartedActivity();
        return Robolectric.buildActivity(WebActivity.class, intent).setup().get();
    }

    private static ShadowWebView page(WebActivity activity) {
        // Reaches the platform WebView under the X5WebView, whose shadow records loads, reloads,
        // extra headers and the installed clients.
        return shadowOf((android.webkit.WebView) ((X5WebView) activity.findViewById(R.id.webkit_2)).getView());
    }

    @Test
    public void overlayShowsOneWebViewAtATime() {
        startGame();
        ViewGroup root = bridge().getRootLayout();
        send("{\"sdkname\":\"WINDOWWEBVIEW\",\"sdkcmd\":20,\"data\":{\"url\":\"https://game.example/a\",\"x\":10,\"y\":20,\"width\":300,\"height\":200}}");
        assertEquals(1, root.getChildCount());
        ViewGroup layer = (ViewGroup) root.getChildAt(0);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) layer.getLayoutParams();
        assertEquals(List.of(10, 20, 300, 200), List.of(params.leftMargin, params.topMargin, params.width, params.height));
        X5WebView webView = (X5WebView) layer.getChildAt(0);
        assertEquals("https://game.example/a", webView.getUrl());

        // A second open while one overlay is shown changes nothing: the same layer stays, alone
        // and still on the first URL, until command 21 removes it.
        send("{\"sdkname\":\"WINDOWWEBVIEW\",\"sdkcmd\":20,\"data\":{\"url\":\"https://game.example/b\"}}");
        assertSame(layer, root.getChildAt(0));
        assertEquals(1, root.getChildCount());
        assertEquals("https://game.example/a", webView.getUrl());

        send("{\"sdkname\":\"WINDOWWEBVIEW\",\"sdkcmd\":21}");
        assertEquals(0, root.getChildCount());
    }

    @Test
    public void gameOpensTheWebPageScreen() throws Exception {
        startGame();
        WebActivity page = openWebView("\"title\":\"公告\",\"showbar\":true,\"referurl\":\"https://game.example/\"");
        assertEquals("公告", ((TextView) page.findViewById(R.id.textTitle)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.toolbar).getVisibility());
        assertEquals("https://game.example/notice", page(page).getLastLoadedUrl());
        // The refresh button must reload the loaded page exactly once.
        page.findViewById(R.id.btn_refresh).performClick();
        assertEquals(1, page(page).getReloadInvocations());
        page.findViewById(R.id.btn_close).performClick();
        // Closing tells the game limsamjs:exitview under command 12 and finishes the screen.
        assertEquals("limsamjs:exitview", lastSent().getString("retjson"));
        assertEquals(12, lastSent().getInt("sdkcmd"));
        assertTrue(page.isFinishing());

        // Without the bar the toolbar is gone and the close button is hidden but still laid out
        // (INVISIBLE), while the exit button still finishes the screen.
        WebActivity bare = openWebView("\"showbar\":false");
        assertEquals(View.GONE, bare.findViewById(R.id.toolbar).getVisibility());
        assertEquals(View.INVISIBLE, bare.findViewById(R.id.btn_close).getVisibility());
        bare.findViewById(R.id.btn_exit).performClick();
        assertTrue(bare.isFinishing());

        // showClose makes the close button visible, and the back key finishes the screen.
        WebActivity back = openWebView("\"showClose\":true");
        assertEquals(View.VISIBLE, back.findViewById(R.id.btn_close).getVisibility());
        back.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(back.isFinishing());
    }

    @Test
    public void linksGoWhereTheirSchemeSays() throws Exception {
        startGame();
        WebActivity page = openWebView("\"referurl\":\"https://game.example/\"");
        ShadowWebView view = page(page);
        android.webkit.WebView system = (android.webkit.WebView) ((X5WebView) page.findViewById(R.id.webkit_2)).getView();

        // Returning true means the client handles the https link itself, loading it in the same
        // view with the page's referurl sent as Referer.
        assertTrue(view.getWebViewClient().shouldOverrideUrlLoading(system, "https://pay.example/order"));
        assertEquals("https://pay.example/order", view.getLastLoadedUrl());
        assertEquals("https://game.example/", view.getLastAdditionalHttpHeaders().get("Referer"));

        // A tel: link starts an activity with the link as its data.
        view.getWebViewClient().shouldOverrideUrlLoading(system, "tel:10086");
        assertEquals("tel:10086", shadowOf(page).getNextStartedActivity().getDataString());

        // limsamjs: links go to the game as retjson; of these, only limsamjs:exitview also
        // finishes the screen.
        view.getWebViewClient().shouldOverrideUrlLoading(system, "limsamjs:paid");
        assertEquals("limsamjs:paid", lastSent().getString("retjson"));
        assertFalse(page.isFinishing());
        view.getWebViewClient().shouldOverrideUrlLoading(system, "limsamjs:exitview");
        assertEquals(12, lastSent().getInt("sdkcmd"));
        assertTrue(page.isFinishing());

        WebActivity noReferer = openWebView("\"title\":\"t\"");
        page(noReferer).getWebViewClient().shouldOverrideUrlLoading(system, "http://game.example/x");
        assertEquals("http://pay.example", page(noReferer).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void pageDialogsAnswerTheScript() {
        startGame();
        WebActivity page = openWebView("\"title\":\"t\"");
        ShadowWebView view = page(page);
        android.webkit.WebView system = (android.webkit.WebView) ((X5WebView) page.findViewById(R.id.webkit_2)).getView();
        List<Object> answers = new ArrayList<>();

        // The receiver is called once the dialog settles the result; confirming records getResult,
        // which is true.
        JsResult alert = new JsResult(result -> answers.add(result.getResult()));
        view.getWebChromeClient().onJsAlert(system, "https://game.example/", "你好", alert);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(dialog).getTitle().toString());
        assertEquals("你好", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(true), answers);

        // The prompt's answer is the text typed into its EditText_PROM field, not the default
        // passed to onJsPrompt.
        JsPromptResult prompt = new JsPromptResult(result -> answers.add(((JsPromptResult) result).getStringResult()));
        view.getWebChromeClient().onJsPrompt(system, "https://game.example/", "名字?", "默认", prompt);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) input.findViewById(R.id.EditText_PROM)).setText("玩家");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(List.of(true, "玩家"), answers);
    }
}
