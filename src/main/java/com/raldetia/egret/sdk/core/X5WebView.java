/*
 * A WebView subclass that decides, for each link a page follows, whether to hand it to another
 * app, reload it with a Referer header, or pass it to the game. Script alert, confirm and prompt
 * get native dialogs, and page progress and title go to the hosting activity. The referer comes
 * from WebActivity through setReferer, and a static loading dialog is dismissed whenever a page
 * finishes.
 */
package com.raldetia.egret.sdk.core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.game.app.R;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class X5WebView extends WebView{
	protected Context context = null;
	/**
	 * Static, so it is shared by every instance; dismissProgress closes it and clears the field.
	 */
	private static ProgressDialog loadingDialog;
	private String referer = "";

	public static void dismissProgress() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
		loadingDialog = null;
	}

	/**
	 * Installs the clients only; JavaScript and DOM storage keep their defaults because
	 * configureSettings is not called.
	 */
	public X5WebView(Context context) {
		super(context);
		this.context = context;
		initClients();
	}

	@SuppressLint("SetJavaScriptEnabled")
	public X5WebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initClients();
		configureSettings();
		
		getView().setClickable(true);
		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning false leaves every key to normal handling.
				return false;
			}
		});
	}

	public void setReferer(final String referrer) {
		referer = referrer;
	}
	
	private void initClients() {
		setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.e("SDKManager", "shouldOverrideUrlLoading111 url_____" + url);
				// Schemes are checked in this order and the first match wins, e.g. an http link
				// containing the platformapi text below goes to another app, not to the Referer
				// reload.
				if (url.startsWith("mbspay:")) {
					// The link is opened only if the package looked up here is installed; either
					// way it is consumed and the page stays.
					if (context.getPackageManager().getLaunchIntentForPackage("com.chinamworld.main") != null) {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						context.startActivity(intent);
					}
					return true;
				}
				
				if (url.startsWith("weixin://wap/pay?")) {
					try {
						final Intent intent = new Intent();
						
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						context.startActivity(intent);
						// With no referer the WebView also loads the link itself by returning
						// false; if no app can take it the caught exception leads to the same.
						if (referer.equals("")) return false;
					} catch (Exception e) {
						return false;
					}
					
					return true;
				}
				
				// Matches anywhere in the url; failures to start an app are ignored and the link
				// is always consumed.
				if (url.contains("alipays://platformapi")) {
					try {
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						context.startActivity(intent);
					} catch (Exception e) {
					}
					
					return true;
				}
					
				if (url.startsWith("http")) {
					Log.e("SDKManager", "web url_____" + url);
			        // Loads the link again in this view with a Referer header: the one from
			        // setReferer, or a fixed default when it is empty.
			        Map<String, String> extraHeaders = new HashMap<String, String>();
			        if (!referer.equals("")) {
		        		extraHeaders.put("Referer", referer);
			        } else {
			        	extraHeaders.put("Referer", "http://pay.example");
			        }
			        view.loadUrl(url, extraHeaders);
				} else if (url.startsWith("limsamjs:")) {
					// The whole url goes to the game with code 12; the exitview form also closes
					// the web activity.
					SdkManager.getInstance().sendRawResult(url, 12);
					if (url.startsWith("limsamjs:exitview")) {
						WebActivity.instance.finish();
					}
				} else {
					try {
						final Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(url));
						context.startActivity(intent);
					} catch (Exception e) {
					}
				}
				
				// Apart from the false returns above, links are consumed here, so the WebView
				// never loads them by itself.
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissProgress();
			}
		});

		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				((Activity) view.getContext()).getWindow().setFeatureInt(Window.FEATURE_PROGRESS, progress);
				super.onProgressChanged(view, progress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				((Activity) view.getContext()).setTitle(title);
				super.onReceivedTitle(view, title);
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message, JsResult jsResult) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view
						.getContext());
				builder.setTitle("提示");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								jsResult.confirm();
							}
						});
				// Not cancelable, so the script waits until OK calls confirm.
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			@Override
			public boolean onJsConfirm(WebView view, String url, String message, JsResult jsResult) {
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle("请确认");
				builder.setMessage(message);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								jsResult.confirm();
							}
						});

				builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								jsResult.cancel();
							}
						});
				// Not cancelable, so every dismissal goes through confirm or cancel.
				builder.setCancelable(false);
				builder.create();
				builder.show();
				return true;
			}

			@Override
			public boolean onJsPrompt(WebView view, String url, String message,
					String defaultValue, JsPromptResult result) {
				final LayoutInflater factory = LayoutInflater.from(view.getContext());
				final View v = factory.inflate(R.layout.prom_dialog, null);
				((TextView) v.findViewById(R.id.TextView_PROM)).setText(message);
				((EditText) v.findViewById(R.id.EditText_PROM)).setText(defaultValue);
				AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
				builder.setTitle("请输入");
				builder.setView(v);
				builder.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								String value = ((EditText) v.findViewById(R.id.EditText_PROM))
										.getText().toString();
								// OK returns the edited text, which starts as the page's
								// defaultValue.
								result.confirm(value);
							}
						});
				builder.setNegativeButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								result.cancel();
							}
						});
				// This dialog is cancelable; dismissing it with back cancels the prompt so the
				// script gets no value.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						result.cancel();
					}
				});
				builder.show();
				return true;
			}

		});
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void configureSettings() {
		WebSettings webSetting = this.getSettings();
		webSetting.setJavaScriptEnabled(true);
		// Lets https pages load http resources.
		webSetting.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		webSetting.setDomStorageEnabled(true);
	}
}
