/*
 * Abstract base for the plugins that SdkManager keeps by name, initializes once, and sends game
 * commands and activity lifecycle callbacks to. Subclasses must supply initialize() and
 * handleCommand(). Every lifecycle hook here is empty, so a plugin overrides only the ones it
 * needs. When a plugin is registered with arguments, the manager fills appId, appKey and extraArgs
 * before it calls initialize().
 */
package com.raldetia.egret.sdk.core;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import java.util.ArrayList;

/**
 * 插件通信基类
 * 所有SDK基础继承此类
 */

public abstract class BaseSdk {
    private String sdkName = null;  //插件名称
    protected String appId = null;  //AppId
    protected String appKey = null; //AppKey
    protected ArrayList<String> extraArgs = null; //初始化构造的时候可能会有其他的参数
    /**
     * SdkManager stores initialize()'s result here and skips initialization while it is true.
     */
    public boolean initialized = false;   //初始化执行标记
    public void setAppId(String appId)
    {
        this.appId = appId;
    }

    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }

    public void setSdkName(String name)
    {
        sdkName = name;
    }
    //初始化的时候默认的初始化
    public abstract boolean initialize();


    /**
     * 获取当前插件 appId
     * */
    public String getAppId()
    {
        return appId;
    }


    /**
     * 获取当前插件 appKey
     * */
    public String getAppKey()
    {
        return appKey;
    }
    /***
     * 获取当前主Activity
     */
    public Activity getActivity() {
        return SdkManager.getInstance().getMainActivity();
    }

    public String getSdkName() {
        return sdkName;
    }



    public void onStart() {

    }
    public void onNewIntent(Intent intent){}
    public void onCreate(){

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data){

    }

    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults){

    }
    public void onPause() {

    }
    public void onResume() {

    }
    public void onStop() {

    }
    public void onDestroy() {

    }
    public void onRestart() {

    }
    public void onLowMemory() {

    }

    // 对应的实现请在对应的插件中设置
    public abstract boolean handleCommand(int cmd,SDKBean sdkBean);


}
