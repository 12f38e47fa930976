/*
 * Sends Xiaomi channel commands as JSON through the harness and checks the replies the bridge
 * records. MiCommplatform and the ad mediation classes answer as each test sets them, and a server
 * from serve answers the game's login and order requests. The tests cover sign-in followed by
 * server authentication, retry dialogs after failures, order creation, pay result codes, reward
 * video, the permission agreement and account switching.
 */
package sdk.xiaomi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.raldetia.egret.sdk.SdkUtils;
import com.raldetia.egret.sdk.core.SdkManager;
import com.xiaomi.gamecenter.sdk.MiCommplatform;

import cn.raldetia.pdk.mi.AppHarness;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class XiaomiSdkTest extends AppHarness {
    /**
     * Wraps data, which must already be JSON text, in the channel envelope: cmd(3, "{}") gives
     * {"sdkname":"xiaomi","sdkcmd":3,"data":{}}.
     */
    private static String cmd(int cmd, String data) {
        return "{\"sdkname\":\"xiaomi\",\"sdkcmd\":" + cmd + ",\"data\":" + data + "}";
    }

    /**
     * Counts every reply sent so far, so callers pass running totals; replies that wait on the
     * server arrive later and are polled for.
     */
    private static void waitForSent(int count) throws Exception {
        waitFor(() -> bridge().callsTo("sendSdkCmd").size() >= count);
    }

    private static void assertSent(JSONObject sent, int code, int cmd, String msg) throws Exception {
        assertEquals(code, sent.getInt("code"));
        assertEquals(cmd, sent.getInt("sdkcmd"));
        assertEquals("xiaomi", sent.getString("sdkname"));
        assertEquals(msg, sent.getString("retmsg"));
    }

    private static AlertDialog dialogSaying(String message) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(message, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    @Test
    public void loginSignsInThenAuthenticatesWithTheServer() throws Exception {
        String url = serve(query -> "{\"code\":0,\"nick\":\"n\"}".getBytes());
        startGame();
        // The agreement is sent first and its dialog accepted before signing in.
        send("{\"sdkcmd\":11,\"data\":{\"eventname\":\"AGREEMENT\"}}");
        click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
        send(cmd(1, "{\"loginurl\":\"" + url + "/login?\"}"));
        waitForSent(1);

        assertSent(lastSent(), 0, 1, "登录成功");
        assertEquals("{\"code\":0,\"nick\":\"n\"}", lastSent().getString("retjson"));
        // Each recorded query, appended to the base URL, rebuilds one request.
        Uri request = Uri.parse(url + queries.get(0));
        assertEquals("/login", request.getPath());
        assertEquals("YOUR_MI_APP_ID", request.getQueryParameter("clientId"));
        assertEquals("2102", request.getQueryParameter("game_id"));
        assertEquals("xiaomi", request.getQueryParameter("channel"));
        assertEquals("1", request.getQueryParameter("ver"));
        assertEquals(SdkUtils.getDeviceIdentifier(RuntimeEnvironment.getApplication()), request.getQueryParameter("mac"));
        // Their values come from MiCommplatform's random account, so the test only checks that
        // they are present.
        assertFalse(request.getQueryParameter("token").isEmpty());
        assertFalse(request.getQueryParameter("uid").isEmpty());
    }

    @Test
    public void loginFailuresOfferRetryOrExit() throws Exception {
        // The server answers code 3, then text that is not JSON, then null for every later
        // request; each retry from a dialog meets the next answer.
        Deque<String> replies = new ArrayDeque<>(List.of("{\"code\":3}", "not json"));
        String url = serve(query -> replies.isEmpty() ? null : replies.poll().getBytes());
        startGame();
        send(cmd(1, "{\"loginurl\":\"" + url + "/login?\"}"));
        waitForSent(1);
        assertSent(lastSent(), -1, 1, "登录失败");

        click(dialogSaying("登录参数异常！3"), DialogInterface.BUTTON_POSITIVE);
        waitForSent(2);
        assertSent(lastSent(), -1, 1, "登录失败404");

        click(dialogSaying("登录参数异常404！"), DialogInterface.BUTTON_POSITIVE);
        waitForSent(3);
        assertSent(lastSent(), -1, 1, "登录失败,网络异常");
        assertEquals(3, queries.size());

        // When sign-in itself fails (-102), no request reaches the server, as the unchanged count
        // shows, and declining the dialog exits the game.
        MiCommplatform.getInstance().loginAnswer = -102;
        click(dialogSaying("网络异常，请重新登录！"), DialogInterface.BUTTON_POSITIVE);
        AlertDialog signInFailed = dialogSaying("登录游戏失败！ -102  ");
        assertEquals(3, queries.size());
        assertExits(() -> click(signInFailed, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void createdOrderIsPaid() throws Exception {
        // Orders with goods_number=0 are refused with code 1; any other order gets an order id.
        String url = serve(query -> (query.contains("goods_number=0")
                ? "{\"code\":1}" : "{\"code\":0,\"data\":{\"orderId\":\"ord-77\"}}").getBytes());
        startGame();
        send(cmd(2, "{\"createorderurl\":\"" + url + "/order?\",\"goods_number\":7,\"price\":600,\"account\":\"acc\"}"));
        // A created order goes straight to paying: MiCommplatform's default pay answer (-18003)
        // gives a pay failure, sent before the order's own success.
        waitForSent(2);
        assertSent(sent().get(0), -1, 3, "购买失败");
        assertSent(sent().get(1), 0, 2, "下单成功");
        Uri request = Uri.parse(url + queries.get(0));
        assertEquals("7", request.getQueryParameter("goods_number"));
        assertEquals("600", request.getQueryParameter("price"));
        assertEquals("acc", request.getQueryParameter("account"));
        assertEquals("2102", request.getQueryParameter("game_id"));
        String device = SdkUtils.getDeviceIdentifier(RuntimeEnvironment.getApplication());
        assertEquals(device, request.getQueryParameter("imei"));
        assertEquals(device, request.getQueryParameter("emsi"));

        send(cmd(2, "{\"createorderurl\":\"" + url + "/order?\",\"goods_number\":0}"));
        waitForSent(3);
        assertSent(lastSent(), -1, 2, "下单失败");
        assertEquals("创建订单失败！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void payAnswersReachTheGame() throws Exception {
        startGame();
        send(cmd(3, "{\"orderno\":\"o1\",\"price\":600}"));
        assertSent(lastSent(), -1, 3, "购买失败");

        // Pay codes map to replies: 0 is paid (0), -18004 is cancelled (-2), and -18003 and -1 are
        // failures (-1).
        int[] answers = {0, -18004, -18003, -1};
        int[] codes = {0, -2, -1, -1};
        String[] messages = {"支付成功", "取消支付", "购买失败", "购买失败"};
        for (int i = 0; i < answers.length; i++) {
            MiCommplatform.getInstance().payAnswer = answers[i];
            send(cmd(3, "{\"orderno\":\"o1\",\"price\":600}"));
            assertSent(lastSent(), codes[i], 3, messages[i]);
        }
        // -18006 sends no reply, so five were sent in all: one before the loop and four in it.
        MiCommplatform.getInstance().payAnswer = -18006;
        send(cmd(3, "{\"orderno\":\"o1\",\"price\":600}"));
        assertEquals(5, sent().size());
    }

    @Test
    public void rewardVideoReadiesTheMediationAndShows() throws Exception {
        startGame();
        // MMRewardVideoAd.showAd calls the shown, complete, reward and closed callbacks at once,
        // so success is reported without delay.
        send(cmd(8, "{}"));
        assertSent(lastSent(), 0, 8, "播放成功");

        // The reply, a failure under the new name, matches MMAdRewardVideo.load, which reports an
        // error when its ad unit id is null or empty.
        SdkManager.getInstance().registerSdkWithNameAndArgs("noAdUnit", new XiaomiSdk(), "id", "key");
        send("{\"sdkname\":\"noAdUnit\",\"sdkcmd\":8}");
        assertEquals("noAdUnit", lastSent().getString("sdkname"));
        assertEquals(-1, lastSent().getInt("code"));
        assertEquals("播放失败", lastSent().getString("retmsg"));
    }

    @Test
    public void agreementExplainsPermissionsOnceThenAgrees() throws Exception {
        startGame();
        MiCommplatform platform = MiCommplatform.getInstance();
        String agreement = "{\"sdkcmd\":11,\"data\":{\"eventname\":\"AGREEMENT\"}}";
        // On channel 2201 the agreement applies at once: no dialog, random ids off, default flag
        // on, and the platform told that the user agreed.
        SdkManager.getInstance().setChannel("2201");
        send(agreement);
        assertFalse(SdkUtils.useRandomId);
        assertTrue(SdkUtils.defaultFlag);
        assertTrue(platform.userAgreed);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        SdkManager.getInstance().setChannel("2102");
        platform.userAgreed = false;
        send(agreement);
        // On channel 2102 a permission explanation comes first, and agreement follows only its
        // positive button.
        AlertDialog explanation = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("权限申请说明", shadowOf(explanation).getTitle().toString());
        assertFalse(platform.userAgreed);
        click(explanation, DialogInterface.BUTTON_POSITIVE);
        assertTrue(platform.userAgreed);

        platform.userAgreed = false;
        send(agreement);
        // Agreeing again on the same channel opens no new dialog and agrees at once.
        assertSame(explanation, ShadowAlertDialog.getLatestAlertDialog());
        assertTrue(platform.userAgreed);

        send(cmd(8, "{}"));
        assertSent(lastSent(), 0, 8, "播放成功");
    }

    @Test
    public void switchAccountPointsToTheGameCenter() {
        startGame();
        send(cmd(6, "{}"));
        assertEquals("请前往游戏中心切换账号！", ShadowToast.getTextOfLatestToast());
    }
}
