/*
 * Displays a web page full-screen under a title bar, both taken from the "title" and "url" intent
 * extras. onCreate inflates the layout, then initViews binds the views, sets up the WebView and
 * attaches listeners, then loadPage loads the url. The bar's back area and the Back key step back
 * through the WebView history and finish when none is left; the close icon finishes at once. Any
 * navigation to a URL containing "op=logout" posts message 9001, which finishes the activity
 * through the handler.
 */
package com.belnedor.sdk;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.belnedor.sdk.center.ResourceUtil;
import com.belnedor.sdk.util.Utils;

public class WebViewActivity extends Activity {

	private Activity activity;
	private String title;
	private String url;

	private TextView tv_title;
	private ProgressBar progressBar;
	private WebView webView;

	/**
	 * Created with the activity, so message 9001 finishes it on that thread.
	 */
	protected Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 9001) {
				WebViewActivity.this.finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(this,
				"game_sdk_dialog_webview"));
		// Without an intent, title and url stay null.
		if (getIntent() != null) {
			title = getIntent().getStringExtra("title");
			url = getIntent().getStringExtra("url");
		}
		initViews();
		loadPage();
	}

	private void loadPage() {
		webView.loadUrl(url);
		tv_title.setText(title);
	}

	private void initViews() {
		// Every id is resolved by name through ResourceUtil and must exist in the
		// "game_sdk_dialog_webview" layout, because the views are used without null checks.
		RelativeLayout rl_top = (RelativeLayout) findViewById(ResourceUtil.getId(activity, "rl_top"));
		FrameLayout fl_back = (FrameLayout) findViewById(ResourceUtil.getId(activity, "fl_back"));
		tv_title = (TextView) findViewById(ResourceUtil.getId(activity, "tv_title"));
		ImageView iv_dismiss = (ImageView) findViewById(ResourceUtil.getId(activity, "iv_dismiss"));
		webView = (WebView) findViewById(ResourceUtil.getId(activity, "web_view"));
		progressBar = (ProgressBar) findViewById(ResourceUtil.getId(activity, "progress_bar"));

		// Runs after webView is found above and before loadPage, so the clients and settings apply
		// to the first load.
		setupWebView();
		rl_top.setBackgroundColor(Color.parseColor("#0086ff"));

		fl_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBackOrFinish();
			}
		});
		iv_dismiss.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void setupWebView() {
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The check only posts the finish message. The default result is still returned,
				// so the logout URL itself loads normally until the message is handled.
				if (url.indexOf("op=logout") != -1) {
					Message logoutMessage = handler.obtainMessage();
					logoutMessage.what = 9001;
					handler.sendMessage(logoutMessage);
				}
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Shown at each page start and hidden at each page finish, so redirects toggle it
				// repeatedly.
				progressBar.setVisibility(View.VISIBLE);
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				Utils.E("onPageFinished:" + url);
				progressBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
		});
		// JavaScript and DOM storage are on, file access is off, and the app cache is enabled with
		// its size capped only by Long.MAX_VALUE.
		WebSettings settings = webView.getSettings();
		settings.setAllowFileAccess(false);// 设置不允许访问文件数据
		settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		settings.setSupportMultipleWindows(false);
		// 设置是否允许webview使用缓存
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setJavaScriptEnabled(true);
		settings.setJavaScriptCanOpenWindowsAutomatically(true);
		// 启用地理定位
		settings.setGeolocationEnabled(true);
		settings.setAppCacheMaxSize(Long.MAX_VALUE);
		// 设置插件支持
		settings.setPluginState(WebSettings.PluginState.ON_DEMAND);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackOrFinish();
		}
		// Returns false for every key, including Back after goBackOrFinish has handled it.
		return false;
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before the superclass tears the activity down.
		webView.destroy();
		super.onDestroy();
	}

	private void goBackOrFinish() {
		// Steps back one history entry while one exists; for example, after two pages, the first
		// Back returns to the first page and the second closes the activity.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}
}
