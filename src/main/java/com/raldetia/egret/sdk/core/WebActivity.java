/*
 * Shows a page in an X5WebView configured from the extras GameActivity.openWebView sets: url and
 * referer, an optional toolbar with title, forced fullscreen portrait, and exit, refresh and close
 * buttons. The created activity is kept in a static field so X5WebView can finish it when a page
 * navigates to "limsamjs:exitview". The QbSdk X5 environment is initialized when a page is opened.
 */
package com.raldetia.egret.sdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.game.app.R;
import com.tencent.smtt.sdk.QbSdk;

@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends Activity {
	/**
	 * Set on every onCreate and never cleared, so it points to the last created instance.
	 */
	public static WebActivity instance = null;
	
	private X5WebView webView = null;
	public static boolean qbInitialized = false;
	public String tag = "WebActivity";

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebActivity.instance = this;
        
		setContentView(R.layout.webview);        
        webView = findViewById(R.id.webkit_2);
        
        Bundle bundle = this.getIntent().getExtras();
        String url = bundle.getString("url");
        String refer = bundle.getString("referurl");
		// Set before loadUrl so links followed from the first page already get this Referer.
		webView.setReferer(refer);

        View view = findViewById(R.id.toolbar);
        if (bundle.getBoolean("showbar")) {
        	view.setVisibility(View.VISIBLE);
            TextView title = findViewById(R.id.textTitle);
            String titleString = bundle.getString("title");
            title.setText(titleString);
        } else {
        	view.setVisibility(View.GONE);
        }

        if (bundle.getBoolean("isPortrait")) {
        	this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        	this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // A missing or empty url leaves the page blank.
        if (url!=null && url.length()>0)
        {
        	loadUrl(url);
        }
        
        Button buttonExit = findViewById(R.id.btn_exit);
        buttonExit.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebActivity.this.finish();
			}
		});
        
        Button buttonRefresh = findViewById(R.id.btn_refresh);
        buttonRefresh.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});
        
        final Button buttonClose = findViewById(R.id.btn_close);
        // The close button works when showClose is set or the toolbar is shown; otherwise it is
        // hidden but still takes its space.
        if (bundle.getBoolean("showClose") || (view.getVisibility() != View.GONE)) {
        	buttonClose.setOnClickListener(new Button.OnClickListener() {
    			@Override
    			public void onClick(View v) {
    				// Sends the same text and code 12 that X5WebView forwards for a
    				// "limsamjs:exitview" link, so the game sees one kind of close either way.
    				SdkManager.getInstance().sendRawResult("limsamjs:exitview", 12);
    				WebActivity.this.finish();	
    			}
    		});	
        } else {
            buttonClose.setVisibility(View.INVISIBLE);
        }

        // qbInitialized only becomes true in onCoreInitFinished, so initialization is requested on
        // each creation until that callback has run.
        if (!qbInitialized) {
        	QbSdk.initX5Environment(SdkManager.getInstance().getApplication(),   // 设置回调接口
        	 			new QbSdk.PreInitCallback() {
        		 			@Override
        		 			public void onViewInitFinished(boolean isX5) {
        		     			if (isX5) {
        		     				Log.d(tag, "预初始化结束:isX5");
        		     			} else {
        		     				Log.d(tag, "预初始化结束:isX5=false");
        		     			}
        		 			}

        		 			@Override
							public void onCoreInitFinished() {
								qbInitialized = true;
								Log.d(tag, "内核初始化完成");
							}
        				});
        }
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes directly, without sending the close message to the game.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
		    this.finish();
			return true;			
		}
		
		return super.onKeyDown(keyCode, event);
	}	

	public void loadUrl(String url)
	{
		this.webView.loadUrl(url);
	}
}
