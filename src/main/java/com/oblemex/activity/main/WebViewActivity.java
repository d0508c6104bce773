/*
 * Hosts a JavaScript-enabled WebView that loads the static url, shows a progress bar while pages
 * load, and answers page alert and confirm calls with native dialogs. Navigation is steered in two
 * places. onPageStarted hides the view and passes "tstarcs" links that carry a query string to
 * AppHelper.navigateTo. shouldOverrideUrlLoading sends selected links to an external ACTION_VIEW
 * activity. The url must be set through setUrl before onCreate, because onLayoutReady reads it
 * once, and goMain and the exit-confirm flag come from intent extras.
 */
package com.oblemex.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.oblemex.tstarcs.R;

import app.util.AppHelper;

public class WebViewActivity extends BaseActivity {
	/**
	 * Static, so a value set by setUrl is shared by every instance, and onLayoutReady loads
	 * whatever it holds when it runs.
	 */
	public static String url = "";
	public boolean goMain = false;
	/**
	 * When true, shouldOverrideUrlLoading opens any non-empty link outside the site's own www and
	 * sso hosts in an external app instead of the WebView.
	 */
	public boolean externalLinks = false;

	private ProgressBar progressBar;
	private Bundle extras = null;
	private WebView webView = null;
	/**
	 * Passed to setContentLayoutWithOptions, so it only has an effect if set before onCreate
	 * reaches onLayoutReady.
	 */
	private boolean backFromApp = false;
	private RelativeLayout loginMask = null;
	private Button loginButton = null;
	private TextView msisdnText = null;

	public void setBackFromApp(boolean val) {
		this.backFromApp = val;
	}

	public void setUrl(String url) {
		WebViewActivity.url = url;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// If the activity was started without extras, both reads throw, the exceptions are caught,
		// and goMain and exitConfirmEnabled keep their defaults.
		extras = this.getIntent().getExtras();
		try {
			goMain = extras.getBoolean("gomain", goMain);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			exitConfirmEnabled = extras.getBoolean("exitapp", exitConfirmEnabled);
		} catch (Exception e) {
			e.printStackTrace();
		}

		resultCode = 1;
		onLayoutReady();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView's own history, and only when no earlier page remains does
		// it fall to the base activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onLayoutReady() {
		setContentLayoutWithOptions(R.layout.activity_web, true, backFromApp);
		setSkipBackToMain(this.goMain);

		progressBar = (ProgressBar) findViewById(R.id.web_progress);
		webView = (WebView) findViewById(R.id.web_webview);

		loginMask = (RelativeLayout) findViewById(R.id.webLoginMask);
		loginButton = (Button) findViewById(R.id.webMaskLoginBtn);
		msisdnText = (TextView) findViewById(R.id.webMaskApplyMsisdn);

		// Pages are always fetched fresh, and wide viewport plus overview mode fit the page width
		// to the screen.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// Every request carries the default user agent with "_tstar" appended, for example
		// "...Mobile Safari/537.36_tstar".
		String userAgentString = webView.getSettings().getUserAgentString();
		userAgentString = new StringBuilder(userAgentString).append("_tstar").toString();
		webView.getSettings().setUserAgentString(userAgentString);
		// Pinch zoom stays enabled while the on-screen zoom buttons are hidden.
		webView.getSettings().setDisplayZoomControls(false);
		webView.setWebChromeClient(new WebChromeClient() {
			/**
			 * 处理JavaScript Alert事件
			 *
			 * @param view 触发该事件的WebView实例
			 * @param url  提示框所在的过程WebView实例加载地址
			 * @param message 提示信息
			 * @param result 通知WebView 提示框按钮点击事件：确定/取消
			 * @return 返回false:表示用默认dialog显示，true表示应用层已经处理，不再由WebView处理
			 */
			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					final JsResult result) {
				// The page's script waits until result is confirmed or cancelled, so OK confirms
				// and dismissing cancels; if building or showing the dialog throws, true is still
				// returned.
				try {
					AlertDialog alertDialog = new AlertDialog.Builder(
						WebViewActivity.this).setTitle("提示").setMessage(message)
						.setPositiveButton(getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create();
					alertDialog.show();
				} catch (Exception ignore) {
				}

				return true;
			}

			/**
			 * 确认提示框
			 */
			@Override
			public boolean onJsConfirm(WebView view, String url, String message,
					final JsResult result) {
				// OK makes the page's confirm() return true, while Cancel or dismissing the dialog
				// makes it return false.
				new AlertDialog.Builder(WebViewActivity.this).setTitle("提示")
						.setMessage(message)
						.setPositiveButton(getString(android.R.string.ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										result.confirm();
									}
								})
						.setNegativeButton(getString(android.R.string.cancel),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										result.cancel();
									}
								})
						.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
								result.cancel();
							}
						}).create().show();
				return true;
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				progressBar.setVisibility(View.VISIBLE);

				// App links carry the target screen in the query string
				if (url != null && url.startsWith("tstarcs")) {
					if (url.indexOf("?") != -1) {
						view.setVisibility(View.INVISIBLE);

						String action = (String) AppHelper.parseQueryString(url.substring(url.indexOf("?") + 1)).get("action");
						String actionParam = (String) AppHelper.parseQueryString(url.substring(url.indexOf("?") + 1)).get("actionParam");

						AppHelper.navigateTo(WebViewActivity.this, action, actionParam, true);
					}
				}
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				progressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Intent intent;
				// Three cases open the link with ACTION_VIEW and return true so the WebView does
				// not load it: external hosts when externalLinks is set, the shop hosts always,
				// and the two fixed sso login addresses. Every other link returns false and loads
				// in place, and the prefix checks are case-insensitive.
				if (externalLinks && !url.isEmpty()
						&& !url.toLowerCase().startsWith("https://www.telco.example")
						&& !url.toLowerCase().startsWith("http://www.telco.example")
						&& !url.toLowerCase().startsWith("https://sso.telco.example")
						&& !url.toLowerCase().startsWith("http://sso.telco.example")) {
					intent = new Intent(Intent.ACTION_VIEW);
				} else if (url != null && (url.toLowerCase().startsWith("https://shop.telco.example")
						|| url.toLowerCase().startsWith("https://uatshop.telco.example"))) {
					intent = new Intent(Intent.ACTION_VIEW);
				} else if ((url != null
						&& url.toLowerCase().startsWith("http://uatsso.telco.example/mc-ws/mc/mclogin.action?sid=tsp&cid=001,009,025,026&ru=https://uattsp.telco.example/rest/sso/return&nu=mcws%7cprepaidfamily%7c0.0.0.0"))
								|| url.toLowerCase().startsWith("https://sso.telco.example/mc-ws/mc/mclogin.action?sid=tsp&cid=001,009,025,026&ru=https://www.telco.example/rest/sso/return&nu=mcws%7cprepaidfamily%7c0.0.0.0")) {
					intent = new Intent(Intent.ACTION_VIEW);
				} else {
					return false;
				}

				intent.setData(Uri.parse(url));
				startActivity(intent);

				return true;
			}
		});
		// The same shop check applies to the starting url: it goes to an external viewer and the
		// activity finishes without loading anything.
		if (url != null && (url.toLowerCase().startsWith("https://shop.telco.example")
				|| url.toLowerCase().startsWith("https://uatshop.telco.example"))) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(url));
			startActivity(intent);
			finish();
		} else {
			webView.loadUrl(url);
		}
	}

}
