/*
 * Process-wide singleton that keeps the plugins by name and routes JSON commands from the game
 * engine to them. It also passes each activity lifecycle callback to every registered plugin and
 * sends results back through the JsBridge. Registration stores a plugin under a name; the
 * "WithArgs" variants also initialize it once with optional appId, appKey and extra arguments. The
 * public jsBridge field must be set before onResume, onDestroy or any send method runs.
 * setMainActivity must come before onPause and onResume, because the battery receiver is
 * registered on that activity. Replies go to the "sendSdkCmd" JS call with code 0 for success, -1
 * for failure and -2 for error.
 */
package com.raldetia.egret.sdk.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import androidx.annotation.NonNull;

import com.raldetia.egret.sdk.utils.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import engine.bridge.core.JsBridge;
import runtime.loader.core.RuntimeLoader;

/**
 * 插件调度管理
 */
public class SdkManager {
    private static SdkManager instance;
    /**
     * Keyed by plugin name. As a HashMap it gives lifecycle calls to plugins in no fixed order.
     */
    private HashMap<String, BaseSdk> sdks = null; //插件配置列表信息
    private String channel = ""; // 当前渠道
    public boolean enabled = true;
    public String extraInfo = "";
    public String launchParams = ""; // 启动参数
    public JsBridge jsBridge;//JS通讯桥梁
    private Application application=null;
    private Activity mainActivity = null; //主Activie
    private BatteryReceiver batteryReceiver = null; //电量接收广播器
    private ExitCallback exitCallback = null;
    private SdkManager() {
        sdks = new HashMap<String, BaseSdk>(3);
    }

    /**
     * Creates the single instance lazily on the first call.
     */
    public static SdkManager getInstance() {
        if (instance == null)
            instance = new SdkManager();

        return instance;
    }
    /**
     * Needs mainActivity to be set. A non-null batteryReceiver field is what onPause and onResume
     * treat as "registered".
     */
    private void registerBatteryReceiver() {
        batteryReceiver = new BatteryReceiver();
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        mainActivity.registerReceiver(batteryReceiver, intentFilter);
    }

    public void setApplication(Application application) {
        this.application = application;
    }
    /**
     * 接收到游戏引擎给我们发送来的交互协议,进行合法调度
     *
     * */
    public void dispatchCommand(String cmdMessage) {
        try {
            JSONObject cmdJson = new JSONObject(cmdMessage);
            int cmd = cmdJson.getInt("sdkcmd");
            SDKBean sdkBean;


            if (cmdJson.has("data")) {
                sdkBean = JsonUtils.fromJson((JSONObject) cmdJson.get("data"), SDKBean.class);
            } else {
                sdkBean = JsonUtils.fromJson(cmdJson, SDKBean.class);
            }
            if (sdkBean == null) {
                sdkBean = new SDKBean();
            }

            // The command number and the full raw message are attached to every bean, so a plugin
            // can read fields outside "data", as WebViewSdk does for url and geometry.
            sdkBean.setSdkcmd(cmd);
            sdkBean.setCmdJson(cmdJson);
            if(cmdJson.has("sdkname")){
                String sdkKey = cmdJson.getString("sdkname");
                sdkBean.setSdkname(sdkKey);

                BaseSdk    sdk  = sdks.get(sdkKey);
                if(sdk != null){
                    sdk.handleCommand(cmd,sdkBean);
                }else{
                    Log.e("SDKManager","SDKManager exeSDKCommand not find sdkKey:" + sdkKey);
                }
            }else{
                if(cmd == 11){
                    // 所以的 都要设置
                    for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
                        entry.getValue().handleCommand(cmd,sdkBean);
                    }
                }else if (cmd == 14){
                    // A registered exit callback takes precedence. Without one, the user is asked
                    // to confirm in a dialog.
                    if (exitCallback != null) {
                        exitCallback.onExit();
                    } else {
                        showExitDialog();
                    }
                    Log.d("SDKManager", "退出游戏");

                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //跟渠道有关的还需要调用该方法
    public void setChannel(String c_name) {
        channel = c_name;
    }


    public void setLaunchParams(String url) {
        Log.e("SDKManager","启动参数");
        Log.d("SDKManager",url);
        launchParams = url;
    }

    public void onStop() {
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onStop();
        }
    }

    public void onDestroy() {
        //销毁Jsbridge协议相关的资源
        SdkManager.getInstance().jsBridge.destroy();
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onDestroy();
        }
    }

    public void onRestart() {
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onRestart();
        }
    }

    public void onLowMemory() {
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onLowMemory();
        }
    }

    public void exitProcess(){
        // Ends the process at once, so no further lifecycle callbacks run.
        System.exit(0);
    }

    public void showExitDialog(){
        // Built on the main activity, which must already be set.
        AlertDialog.Builder builder = new AlertDialog.Builder(SdkManager.getInstance().getMainActivity());
        builder.setTitle("确定结束游戏吗？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                SdkManager.getInstance().exitProcess();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
    public String getChannel() {
        return channel;
    }



    public Activity getMainActivity() {
        return mainActivity;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Only the first activity is kept. Later calls are ignored, so the runtime is loaded once; the
     * battery receiver is registered here and again on each resume after onPause unregistered it.
     */
    public void setMainActivity(Activity mainActivity) {
        Log.e("SDKManager","！！！setMainActivity");
        if (this.mainActivity == null) {
            this.mainActivity = mainActivity;
            registerBatteryReceiver();
            RuntimeLoader.getInstance().load();
            Log.e("SDKManager","！！！setMainActivity,get");
        }
    }

    public void onPause() {
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onPause();
        }
        // Unregisters only if a receiver is registered. Clearing the field lets onResume register
        // a fresh one.
        if (batteryReceiver != null) {
            mainActivity.unregisterReceiver(batteryReceiver);
            batteryReceiver = null;
        }
    }

    public void onResume() {
        //开启Jsbridge协议
        SdkManager.getInstance().jsBridge.resume();
        if (batteryReceiver == null) {
            registerBatteryReceiver();
        }
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onResume();
        }
    }


    /**
     * Rejects a plugin whose name is null or already registered. It does not initialize the
     * plugin.
     */
    public boolean registerSdk(BaseSdk sdk) {
       String key =  sdk.getSdkName();
       if(key == null){
           Log.e("SDKManager","SDKManager Error sdk name is null");
           return false;
       }
        if(sdks.containsKey(key)){
            Log.v("SDKManager","regSDK Error " + key +" is Have!!!!");
            return false;
        }

        sdk.setSdkName(key);
        sdks.put(key,sdk);
        return  true;
    }

    public void sendSuccess(int cmd,String sdkKey,String realJsonString,String msg) {
        this.sendSdkCommand(0, cmd, sdkKey, realJsonString, msg);
    }

    /**
     * Registers under a key chosen by the caller, which replaces the plugin's own name. A key that
     * is already taken is rejected.
     */
    public boolean addSdk(String key,BaseSdk sdk) {
        if(sdks.containsKey(key)){
            Log.v("SDKManager","regSDK Error " + key +" is Have!!!!");
            return false;
        }

        sdk.setSdkName(key);
        sdks.put(key,sdk);
        return  true;
    }

    public boolean registerSdkWithArgs(BaseSdk sdk, String ...args) {
        if(registerSdk(sdk)) {
            this.initSdk(sdk, args);
            return true;
        }
        return false;
    }
    // 带参数初始化
    public boolean registerSdkWithNameAndArgs(String key, BaseSdk sdk, String  ...args){
        if(addSdk(key,sdk)) {
            this.initSdk(sdk, args);
            return true;
        }
        return false;
    }

    public BaseSdk  getSdk(String key){
        if(sdks.containsKey(key)){
            return sdks.get(key);
        }else{
            return  null;
        }
    }

    /**
     * Runs only for a plugin not yet initialized. Example: args ("id","key","x") sets appId "id",
     * appKey "key" and extraArgs [id, key, x]. With a single argument only extraArgs is set.
     * Passing no arguments gives an empty array, so extraArgs becomes an empty list.
     */
    private void initSdk(BaseSdk sdk, String ...args) {
        if(!sdk.initialized) {
            //如果有参数,设置appId与appKey
            if (args != null) {
                if(args.length>=2) {
                    sdk.setAppId(args[0]);
                    sdk.setAppKey(args[1]);
                }
                ArrayList<String> temp = new ArrayList<String>();
                Collections.addAll(temp, args);
                sdk.extraArgs = temp;
            }

            // A false result leaves the plugin marked uninitialized.
            sdk.initialized = sdk.initialize();
        }
    }


    public void sendError(int sdkCmd, String sdkKey, String errorCode, String errMsg) {
        this.sendSdkCommand(-2, sdkCmd, sdkKey, errorCode, errMsg);
    }

    public void setExitCallback(ExitCallback exitCallback) {
        this.exitCallback = exitCallback;
    }

    public interface ExitCallback {
        void onExit();
    }

    /**
     * Forces command 3 whatever the bean held, then routes it by the bean's sdkname.
     */
    public void dispatchSdkCommand(SDKBean sdkBean) {
        sdkBean.setSdkcmd(3);
        String sdkKey = sdkBean.getSdkname();
        BaseSdk    sdk  = sdks.get(sdkKey);
        if(sdk != null){
            sdk.handleCommand(sdkBean.getSdkcmd(),sdkBean);
        }else{
            Log.e("SDKManager","SDKManager exeSDKCommand not find sdkKey:" + sdkKey);
        }
    }

    /**
     * Unlike sendSdkCommand, the message carries no "code" or "sdkname" fields.
     */
    public void sendRawResult(String realJsonString,int cmd) {
        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put("sdkcmd", cmd);
            jsonObject.put("retjson", realJsonString);
            jsBridge.callJs("sendSdkCmd", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void sendFailure(int sdkCmd,String sdkKey,String errorCode,String errMsg) {
        this.sendSdkCommand(-1,sdkCmd,sdkKey,errorCode,errMsg);
    }




    /**
     * Null strings are sent as empty strings. Example: sendFailure(5, "PICKIMAGE", "E1", "bad")
     * sends {"code":-1,"sdkcmd":5,"sdkname":"PICKIMAGE","retjson":"E1","retmsg":"bad"}; the error
     * code ends up in "retjson".
     */
    private void sendSdkCommand(int code, int cmd,String sdkKey,String realJsonString, String msg) {
        if (realJsonString == null)
            realJsonString = "";

        if (msg == null)
            msg = "";

        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("code", code);
            jsonObject.put("sdkcmd", cmd);
            // org.json omits the key when the value is null, so a null sdkKey leaves "sdkname"
            // out.
            jsonObject.put("sdkname", sdkKey);
            jsonObject.put("retjson", realJsonString);
            jsonObject.put("retmsg", msg);

            jsBridge.callJs("sendSdkCmd", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //各个SDK对应的生命周期回调方法
    public void onCreate() {
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onCreate();
        }
    }
    public void onNewIntent(Intent intent) {
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onNewIntent(intent);
        }
    }
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every plugin receives every result, so each one must filter by request code itself.
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onActivityResult(requestCode,resultCode,data);
        }
    }

    public void onStart() {
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onStart();
        }
    }
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){
        for(Map.Entry<String,BaseSdk>  entry :  sdks.entrySet()){
            entry.getValue().onRequestPermissionsResult(requestCode,permissions,grantResults);
        }
    }


}
