/*
 * Hosts the game: onCreate builds a JsBridge, shows its root layout, and registers three
 * script-callable entry points and three SDK modules with the SdkManager singleton. Lifecycle,
 * activity-result, permission, new-intent and low-memory callbacks are forwarded to that
 * singleton, so modules receive them without holding the activity. A launch URL's query string
 * becomes JSON launch parameters, a full wake lock is held while resumed, and configuration
 * changes are reported to ScreenHelper. The back key is reported to the game instead of closing
 * the activity.
 */
package com.raldetia.egret.sdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.raldetia.egret.sdk.Const;
import com.raldetia.egret.sdk.GameResDownloader;

import java.io.File;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import engine.bridge.core.JsBridge;

public class GameActivity extends Activity {
	private PowerManager.WakeLock wakeLock = null;
	/**
	 * Last width/height ratio in dp; seeded in onCreate so a configuration change that keeps the
	 * same ratio does not fire onAspectChanged.
	 */
	private double aspectRatio = 0;

	@SuppressLint("NewApi")
	private void checkOpenUrlParams() {
		Log.e("checkOpenUrlPar____", "!!!!!!!!!checkOpenUrlPar!!!!!!!!!!!!");
		Intent intent = getIntent();
		String action = intent.getAction();
		if(Intent.ACTION_VIEW.equals(action)){
			Uri uri = intent.getData();
			if(uri != null) {
			   Set<String> paramNames = uri.getQueryParameterNames();
			   JSONObject newurlPars = new JSONObject();
			   Iterator<String> item = paramNames.iterator();
			   try {
				   while (item.hasNext()) {
					    String key = item.next();
					   	String val = uri.getQueryParameter(key);
					   	newurlPars.put(key, val);
					    Log.e("URL  print____", "name is " + key + "   value...." + val);
			   		}
			   } catch (JSONException e) {
				    e.printStackTrace();
			   }
			   
			   SdkManager.getInstance().setLaunchParams(newurlPars.toString());
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		SdkManager.getInstance().onActivityResult(requestCode, resultCode, data);
		// SdkManager sees the result before the subclass hook onSdkResult.
		this.onSdkResult(requestCode, resultCode, data);
	}
	 
	/**
	 * Empty hook for subclasses, called after SdkManager has handled the activity result.
	 */
	protected void onSdkResult(int requestCode, int resultCode, Intent data) {
		
	}	
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public void onConfigurationChanged(@NonNull Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// For example 800 x 360 dp gives about 2.22; only ratios above 1, wider than tall, count
		// as an aspect change.
		double tempAspect = (double)newConfig.screenWidthDp / newConfig.screenHeightDp;
		// In multi-window mode nothing is reported here. Outside it, onFullScreen runs on every
		// change and onAspectChanged only when the landscape ratio differs from the stored one.
		if (!this.isInMultiWindowMode()) {
    		com.game.app.ScreenHelper.getInstance().onFullScreen();
			if (tempAspect > 1 && this.aspectRatio != tempAspect) {
				com.game.app.ScreenHelper.getInstance().onAspectChanged();
				this.aspectRatio = tempAspect;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// The lock is only created here; onResume acquires it and onPause releases it.
		wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK, this.getClass().getName());

		SdkManager sdkManager = SdkManager.getInstance();
		JsBridge jsBridge = new JsBridge(this);
		// The bridge is stored on SdkManager before the modules are registered because
		// VideoOverlay.initialize reads it from there; VideoOverlay.playVideo likewise needs the
		// main activity set below.
		sdkManager.jsBridge = jsBridge;
		setContentView(jsBridge.getRootLayout());
		// Script calls to these names run the given handlers: sendSdkCmd goes to
		// SdkManager.dispatchCommand, the other two to openWebView and updatePack below.
		jsBridge.setExternalInterface("sendSdkCmd", sdkManager::dispatchCommand);
		jsBridge.setExternalInterface(Const.EXT_INTERFACE.openWebView.name(), this::openWebView);
		jsBridge.setExternalInterface(Const.EXT_INTERFACE.updatePack.name(), this::updatePack);
		sdkManager.setMainActivity(this);
		sdkManager.registerSdkWithArgs(new PickImageSdk());
		sdkManager.registerSdkWithArgs(new VideoOverlay());
		sdkManager.registerSdkWithArgs(new WebViewSdk());
		
		SdkManager.getInstance().onCreate();
		// Launch parameters are set only after SdkManager.onCreate has run.
		checkOpenUrlParams();
		this.aspectRatio = (double)this.getResources().getConfiguration().screenWidthDp /
               this.getResources().getConfiguration().screenHeightDp;
	}

	/**
	 * The game's message is a JSON object with url, referurl, title, showbar, isPortrait, showClose.
	 */
	private void openWebView(String message) {
		// Missing keys fall back to "" and false through optString and optBoolean; unparsable JSON
		// is only logged and no page opens. The six extras are the ones WebActivity.onCreate
		// reads.
		try {
			JSONObject json = new JSONObject(message);
			Intent intent = new Intent(this, WebActivity.class);
			for (String key : new String[]{"url", "referurl", "title"}) {
				intent.putExtra(key, json.optString(key));
			}
			for (String key : new String[]{"showbar", "isPortrait", "showClose"}) {
				intent.putExtra(key, json.optBoolean(key));
			}
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The game's message is the pack's url; it is downloaded into its folder under Const.preloadPath.
	 */
	private void updatePack(String url) {
		// The file name is the text after the last slash, e.g. ".../res/pack.zip" gives
		// "pack.zip"; a url without a slash is used whole, since lastIndexOf returns -1 and the
		// substring starts at 0.
		File pack = new File(Const.preloadPath + GameResDownloader.toCacheDirName(url) + url.substring(url.lastIndexOf('/') + 1));
		pack.getParentFile().mkdirs();
		// Any earlier copy is deleted before the new download is started.
		pack.delete();
		new GameResDownloader().downloadGameRes(url, pack.getPath());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SdkManager.getInstance().onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed and sent to the game as {"keyCode":4} with code 10, so it does
		// not close the activity here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			try {
				JSONObject js = new JSONObject();
				js.put("keyCode", keyCode);
				SdkManager.getInstance().sendRawResult(js.toString(), 10);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode, Configuration newConfig) {
        super.onMultiWindowModeChanged(isInMultiWindowMode, newConfig);
        Log.e("屏幕LSGame","onMultiWindowModeChanged ");
		// Only entering multi-window mode is reported; leaving it is not reported here.
		if(isInMultiWindowMode) {
			com.game.app.ScreenHelper.getInstance().onMultiWindow();
		}
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		SdkManager.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();
		SdkManager.getInstance().onPause();
		try {
			// Releasing an unheld lock would throw, hence the isHeld check; any other exception is
			// ignored.
			if (wakeLock.isHeld())
				wakeLock.release();
		} catch (Exception e) {
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
			@NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		SdkManager.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		SdkManager.getInstance().onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SdkManager.getInstance().onResume();
		try {
			// The timeout is 600000 ms, ten minutes, after which the lock is dropped even while
			// the activity stays resumed.
			wakeLock.acquire(600000L);
		} catch (Exception e) {
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		SdkManager.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		SdkManager.getInstance().onStop();
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		SdkManager.getInstance().onLowMemory();
	}
}
