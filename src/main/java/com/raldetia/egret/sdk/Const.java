/*
 * Holds the command names exchanged through the external interface as enum constants, plus two
 * mutable static storage roots; GameResDownloader builds its preload directory under preloadPath.
 */
package com.raldetia.egret.sdk;

public class Const  {
    public enum EXT_INTERFACE {
        setOption,
        startLogin,
        startGetLocation,
        shareToWx,
        shareWxBack,
        loginComplete,
        startPayment,
        paymentComplete,
        updatePack,
        updatePackProgress,
        onGetLocation,
        exitview,
        setSound,
        openUrl,
        openWebView,
        cleanUpdatePath
    }

    public static String preloadPath = "/sdcard/sampleGame/samplegamehall/preload/";
    public static String cachePath = "/sdcard/sampleGame/samplegamehall/cache/";
}
