/*
 * Tests of SdkUtils query encoding, HTTP GET callbacks and the device-id switch, run against the
 * harness's local server and the app's preferences.
 */
package com.raldetia.egret.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Looper;
import android.provider.Settings;

import cn.raldetia.pdk.mi.AppHarness;

import java.net.ServerSocket;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class SdkUtilsTest extends AppHarness {
    @Test
    public void queryStringIsEncodedPairsJoinedByAmpersand() {
        HashMap<String, String> params = new HashMap<>();
        // A space becomes +, & and = become %26 and %3D, and each Chinese character becomes its
        // three UTF-8 bytes in percent form.
        params.put("a b", "x&y=z");
        params.put("name", "牌桌");
        List<String> pairs = Arrays.asList(SdkUtils.mapToQueryString(params).split("&"));
        assertEquals(2, pairs.size());
        assertTrue(pairs.contains("a+b=x%26y%3Dz"));
        assertTrue(pairs.contains("name=%E7%89%8C%E6%A1%8C"));
    }

    @Test
    public void httpGetAnswersOnTheMainThread() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The server answers the query ok with a body and any other query with a 500.
        String url = serve(query -> query.equals("ok") ? "body".getBytes() : null);
        int closedPort;
        // Opening and then closing a socket leaves a port that nothing listens on, so the third
        // request fails to connect and reports -1.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        List<String> answers = new CopyOnWriteArrayList<>();
        SdkUtils.HttpCallback callback = new SdkUtils.HttpCallback() {
            @Override
            public void onSuccess(byte[] data) {
                answers.add((Looper.myLooper() == Looper.getMainLooper()) + " " + new String(data));
            }

            @Override
            public void onError(int errorCode) {
                answers.add((Looper.myLooper() == Looper.getMainLooper()) + " " + errorCode);
            }
        };
        SdkUtils.httpGet(app, url + "/?ok", callback);
        // waitFor idles the main looper, which runs the posted callback; each answer records
        // whether it ran on the main thread.
        waitFor(() -> answers.size() == 1);
        SdkUtils.httpGet(app, url + "/?fail", callback);
        waitFor(() -> answers.size() == 2);
        SdkUtils.httpGet(app, "http://127.0.0.1:" + closedPort + "/", callback);
        waitFor(() -> answers.size() == 3);
        assertEquals(List.of("true body", "true 500", "true -1"), answers);
    }

    @Test
    public void randomIdIsKeptUntilSwitchedOff() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "android-id-1");
        // With useRandomId set, the stored ANDROID_ID is ignored and the same random id comes back
        // on each call; clearing the flag brings ANDROID_ID back.
        SdkUtils.useRandomId = true;
        String random = SdkUtils.getDeviceIdentifier(app);
        assertEquals(random, SdkUtils.getDeviceIdentifier(app));
        assertNotEquals("android-id-1", random);

        SdkUtils.useRandomId = false;
        assertEquals("android-id-1", SdkUtils.getDeviceIdentifier(app));
    }
}
