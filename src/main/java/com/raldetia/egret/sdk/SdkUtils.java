/*
 * Static helpers for the SDK layer: private preferences under one file name, device and package
 * lookups, form-encoded query building, a background HTTP GET whose callback is posted back to the
 * main thread, a download-progress message to the game, and an installer launch. The preference,
 * device-id, progress and install helpers reach the application, the bridge or the main activity
 * through the SdkManager singleton, so SdkManager must hold those before these helpers run. The
 * query, HTTP, channel and version helpers take their Context or input directly.
 */
package com.raldetia.egret.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.Settings;

import com.raldetia.egret.sdk.core.SdkManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具方法: 偏好设置、设备信息、网络请求与下载进度通知
 */
public class SdkUtils {
    /** While set, getDeviceIdentifier answers a random id kept in the preferences, not ANDROID_ID. */
    public static boolean useRandomId = false;
    public static boolean defaultFlag = false;

    public static String privacyPolicyUrl = "https://cfg.example/policy/privacy.html";   //隐私政策
    public static String userAgreementUrl = "https://cfg.example/policy/agreement.html";  //用户协议

    /**
     * Every preference helper reads and writes this one private preferences file, so the random id
     * shares it with any key that callers pass to getStringPref and putStringPref.
     */
    private static final String PREFS_NAME = "SdkUtils";
    private static final String RANDOM_ID_KEY = "RANDOM_DEVICE_ID";

    public interface HttpCallback {
        void onSuccess(byte[] data);

        /** The HTTP status, or a negative code when the request failed. */
        void onError(int errorCode);
    }

    private static SharedPreferences getPrefs() {
        return SdkManager.getInstance().getApplication().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getStringPref(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    public static void putStringPref(String key, String value) {
        // apply() writes to disk in the background, but getStringPref sees the new value at once
        // from memory.
        getPrefs().edit().putString(key, value).apply();
    }

    /**
     * 0 is the privacy policy, any other type the user agreement.
     */
    public static String getPolicyUrl(int type) {
        return type == 0 ? privacyPolicyUrl : userAgreementUrl;
    }

    public static String getUmengChannel(Context context) {
        try {
            // Meta-data is only filled in because GET_META_DATA is passed; with no meta-data block
            // the result is an empty string, and with a block that lacks the key String.valueOf
            // turns the null into the text "null".
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            return ai.metaData == null ? "" : String.valueOf(ai.metaData.get("UMENG_CHANNEL"));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    /** ANDROID_ID, or the kept random id while useRandomId is set or where the device has no ANDROID_ID. */
    public static String getDeviceIdentifier(Context context) {
        // Setting useRandomId skips the system lookup entirely, so the random path is taken even
        // on devices that do have an ANDROID_ID.
        String androidId = useRandomId ? null
                : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (androidId != null) {
            return androidId;
        }
        // The random id is created on the first call that finds none stored and read back on every
        // later call, so it stays the same across restarts while the app's data is kept.
        String id = getStringPref(RANDOM_ID_KEY, "");
        if (id.equals("")) {
            id = UUID.randomUUID().toString();
            putStringPref(RANDOM_ID_KEY, id);
        }
        return id;
    }

    public static int getAppVersionCode(Context context) {
        try {
            // Returns 0 when the package lookup fails.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * Each key and value is form-encoded as UTF-8, so a space becomes + and reserved characters
     * become percent escapes: {"a b": "x&y=z"} gives a+b=x%26y%3Dz. Pairs follow the HashMap's
     * iteration order, not insertion order, and an empty map gives an empty string.
     */
    public static String mapToQueryString(HashMap<String, String> params) {
        StringBuilder query = new StringBuilder();
        try {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported by the JVM, so this branch only rethrows to satisfy the
            // checked exception.
            throw new IllegalStateException(e);
        }
        return query.toString();
    }

    /**
     * The request runs on its own thread; the callback runs on the main thread.
     */
    public static void httpGet(Context context, final String url, final HttpCallback callback) {
        // The handler is bound to the main looper here, on the calling thread, so the worker
        // thread can post its result back to the main thread.
        final Handler mainHandler = new Handler(context.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int code;
                byte[] body = null;
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    code = conn.getResponseCode();
                    // Only a 200 reads the body; any other status leaves body null, so the
                    // callback reports that status through onError. A 200 with an empty body still
                    // yields an empty array and goes to onSuccess.
                    if (code == HttpURLConnection.HTTP_OK) {
                        body = readAll(conn.getInputStream());
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A connection or read failure becomes -1, replacing a 200 already received
                    // when the body could not be read.
                    code = -1;
                } finally {
                    if (conn != null) conn.disconnect();
                }
                // Copied into final locals so the posted Runnable can capture them.
                final int status = code;
                final byte[] data = body;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Success is decided by whether a body was read, not by the status code.
                        if (data != null) {
                            callback.onSuccess(data);
                        } else {
                            callback.onError(status);
                        }
                    }
                });
            }
        }).start();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads in 4 KB chunks until the end of the stream and then closes it.
        byte[] buffer = new byte[4096];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * The game receives url, state and percent through the bridge's updatePackProgress entry; a
     * JSONException from building the object goes to the caller.
     */
    public static void notifyDownloadProgress(String url, int state, int percent) throws JSONException {
        JSONObject json = new JSONObject();
        json.put("url", url);
        json.put("state", state);
        json.put("percent", percent);
        SdkManager.getInstance().jsBridge.callJs(Const.EXT_INTERFACE.updatePackProgress.name(), json.toString());
    }

    /**
     * Opens the system installer for the file; without the install-unknown-apps permission, the
     * settings screen that grants it opens first, on top of the installer.
     */
    public static void installApkWithPermission(String path) {
        // The intent is built on the calling thread, but the activities are started on the main
        // activity's UI thread.
        final Activity activity = SdkManager.getInstance().getMainActivity();
        final Intent install = new Intent(Intent.ACTION_VIEW);
        install.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
        install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Before Android O there is no per-app install permission to check, so the
                // installer starts directly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        && !activity.getPackageManager().canRequestPackageInstalls()) {
                    activity.startActivities(new Intent[]{install, new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES,
                            Uri.parse("package:" + activity.getPackageName()))});
                } else {
                    activity.startActivity(install);
                }
            }
        });
    }
}
