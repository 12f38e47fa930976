/*
 * Shows one embedded web page over the game. Command 20 creates an X5WebView inside a
 * RelativeLayout placed by the message's x, y, width and height, and adds it to the bridge's root
 * layout. Command 21 removes and destroys that view. initialize() takes the container from the JS
 * bridge, so the plugin must be initialized after jsBridge is assigned and before any show
 * command. Only one page exists at a time.
 */
package com.raldetia.egret.sdk.core;

import android.app.Activity;
import android.util.Log;
import android.webkit.WebSettings;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewSdk extends BaseSdk {

    private FrameLayout container = null;
    private RelativeLayout webLayout = null;

    private WebView webView = null;

    public WebViewSdk() {
        setSdkName("WINDOWWEBVIEW");
    }

    @Override
    public boolean handleCommand(int cmd, SDKBean sdkBean) {
        if(cmd == 21){
            removeWebView();
        }else if (cmd == 20){
            // Passes the raw message, not the bean, because the geometry fields are read straight
            // from the JSON.
            showWebView(sdkBean.getCmdJson());
        }else{
            Log.e("WINDOWWEBVIEW","type else");
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean initialize(){
      // Needs SdkManager.jsBridge to be set when initialization runs.
      container = SdkManager.getInstance().jsBridge.getRootLayout();
        return true;
    }


    public void removeWebView(){
      // Acts only when a page is shown. Clearing both fields lets the next command 20 build a
      // fresh view.
      if(webLayout!=null && webView!=null){
          container.removeView(webLayout);
          webView.destroy();
          webLayout=null;
          webView = null;
      }
    }

    public void showWebView(JSONObject cmdJson){
        if(cmdJson == null){
            return;
        }

        String url = "";
        // Defaults apply only to the fields not yet read when a read fails. Example: if "y" is
        // missing, x comes from the message but y stays 66, width 862 and height 485. If "url" is
        // missing, the URL stays empty and all the defaults are kept.
        int x=350 ,y=66 ,width=862, height=485;
        try {
            url = cmdJson.getString("url");
            x = cmdJson.getInt("x");
            y = cmdJson.getInt("y");
            width = cmdJson.getInt("width");
            height = cmdJson.getInt("height");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Activity activity = SdkManager.getInstance().getMainActivity();

        // While a page is shown, a new command 20 is ignored, including its URL and geometry,
        // until command 21 removes the page.
        if(webLayout == null) {
            webLayout = new RelativeLayout(activity);
            // Width, height and margins are in pixels. The page sits at (x, y) from the
            // container's top-left corner.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,height);
            params.setMargins(x,y,0,0);
            webLayout.setLayoutParams(params);
            container.addView(webLayout);
            webView = new X5WebView(activity);
            // Lets an HTTPS page load HTTP resources.
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            webLayout.addView(webView);
            webView.loadUrl(url);
        }
    }
}
