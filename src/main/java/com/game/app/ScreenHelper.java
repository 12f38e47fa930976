package com.game.app;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.View;

import com.raldetia.egret.sdk.core.SdkManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 屏幕模式: 全屏、横屏比例变化、分屏, 作用于 SdkManager 的主 Activity
 */
public class ScreenHelper {
    public static final int CMD_SCREEN_SIZE = 13;
    private static ScreenHelper instance;

    public static ScreenHelper getInstance() {
        if (instance == null)
            instance = new ScreenHelper();

        return instance;
    }

    /** Hides the status and navigation bars; a swipe shows them for a moment. */
    public void onFullScreen() {
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** Sends the game the new screen width and height in pixels. */
    public void onAspectChanged() {
        DisplayMetrics metrics = SdkManager.getInstance().getMainActivity().getResources().getDisplayMetrics();
        try {
            JSONObject json = new JSONObject();
            json.put("width", metrics.widthPixels);
            json.put("height", metrics.heightPixels);
            SdkManager.getInstance().sendRawResult(json.toString(), CMD_SCREEN_SIZE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** In a split screen the system bars show again. */
    public void onMultiWindow() {
        setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private void setSystemUiVisibility(int flags) {
        Activity activity = SdkManager.getInstance().getMainActivity();
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }
}
