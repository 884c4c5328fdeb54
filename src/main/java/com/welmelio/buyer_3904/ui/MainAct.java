/*
 * Hosts the shop's buyer pages in a WebView with a header title and a progress indicator, and
 * opens URLs that arrive in push data. onCreate wires the view clients, loads the home page,
 * starts the update check and handles push data carried by the launching intent. While the
 * activity is resumed, a receiver for "push_data_to_activity" broadcasts sends later push data
 * through the same loadPushData.
 */
package com.welmelio.buyer_3904.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.welmelio.buyer_3904.R;
import com.welmelio.buyer_3904.ui.ext.AppWebViewClient;
import com.welmelio.buyer_3904.ui.ext.UpdateApp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主界面：头部菜单加网页
 */
public class MainAct extends Activity {
	/**
	 * Set in onCreate; the chrome client, the receiver and loadPushData all use it.
	 */
	private WebViewWithProgress webViewWithProgress;

	// 接收推送数据
	private BroadcastReceiver pushDataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			loadPushData(intent.getStringExtra("pushData"));
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		webViewWithProgress = (WebViewWithProgress) findViewById(R.id.view_main);
		WebView webView = webViewWithProgress.getWebView();
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new AppWebViewClient(this, webViewWithProgress));
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// The horizontal bar shows the exact percentage and hides at 100 while keeping its
				// space; any other style only removes the circular indicator once loading
				// completes.
				if (webViewWithProgress.getmProgressStyle() == WebViewWithProgress.ProgressStyle.Horizontal.ordinal()) {
					webViewWithProgress.getProgressBar().setProgress(newProgress);
					if (newProgress == 100) {
						webViewWithProgress.getProgressBar().setVisibility(View.INVISIBLE);
					}
				} else if (newProgress == 100) {
					webViewWithProgress.getProgressBar_circle().setVisibility(View.GONE);
				}
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				webViewWithProgress.getTitleTv().setText(title);
			}
		});
		// With app_id 3904 this is the HOME URL that MainActTest expects.
		webView.loadUrl("http://portal.shop.example/app/buyer/index.jhtml?fromAppId=" + getString(R.string.app_id));
		// 检查更新
		new UpdateApp(this).execute();
		// 点击通知打开时带有推送数据
		loadPushData(getIntent().getStringExtra("pushData"));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registered in onResume and unregistered in onPause, so the pair stays balanced;
		// broadcasts sent while the activity is paused are not received here.
		registerReceiver(pushDataReceiver, new IntentFilter("push_data_to_activity"));
	}

	@Override
	protected void onPause() {
		super.onPause();
		unregisterReceiver(pushDataReceiver);
	}

	/**
	 * 推送数据中有 url 则打开
	 */
	private void loadPushData(String data) {
		// Data that is missing, is not a JSON object or has no url leaves the page unchanged; for
		// example "hello" fails parsing and is ignored.
		if (data == null) {
			return;
		}
		try {
			JSONObject obj = new JSONObject(data);
			if (obj.has("url")) {
				webViewWithProgress.getWebView().loadUrl(obj.getString("url"));
			}
		} catch (JSONException e) {
		}
	}
}
