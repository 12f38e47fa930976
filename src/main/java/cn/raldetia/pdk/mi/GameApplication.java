/*
 * Sets up shared SDK state when the app process starts: it sets two SdkUtils flags, gives this
 * Application and a channel value to the SdkManager singleton, and registers a XiaomiSdk with
 * three string arguments. Application.onCreate runs before any activity, so LSGame can rely on
 * that registration.
 */
package cn.raldetia.pdk.mi;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

import com.raldetia.egret.sdk.SdkUtils;
import com.raldetia.egret.sdk.core.SdkManager;
import sdk.xiaomi.XiaomiSdk;

@SuppressLint("NewApi")
public class GameApplication extends Application {

    @Override    
    protected void attachBaseContext(Context base) {        
        super.attachBaseContext(base);    
    }    

    @Override
    public void onCreate() {
        super.onCreate();

        SdkUtils.useRandomId = true;
        SdkUtils.defaultFlag = false;

        SdkManager.getInstance().setApplication(this);
        SdkManager.getInstance().setChannel("2102");        
        
        SdkManager.getInstance().registerSdkWithArgs(new XiaomiSdk(),
                new String[]{"YOUR_MI_APP_ID",
                "YOUR_MI_APP_KEY",
                "YOUR_MI_APP_SECRET"});
    }
}
