/*
 * Turns each battery broadcast into a percentage and sends it to the game as a raw result under
 * command 9.
 */
package com.raldetia.egret.sdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.BatteryManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 电量变化广播: 把电量百分比作为原始结果发给游戏
 */
public class BatteryReceiver extends BroadcastReceiver {
    public static final int CMD_BATTERY = 9;

    @Override
    public void onReceive(Context context, Intent intent) {
        int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        // A missing level (-1) or a zero scale drops the broadcast, which also keeps the division
        // below from dividing by zero.
        if (level < 0 || scale <= 0) {
            return;
        }
        try {
            JSONObject json = new JSONObject();
            // Integer arithmetic truncates: level 21 of scale 50 gives 42.
            json.put("battery", level * 100 / scale);
            SdkManager.getInstance().sendRawResult(json.toString(), CMD_BATTERY);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
