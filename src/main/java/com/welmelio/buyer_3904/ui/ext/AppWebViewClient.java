/*
 * Page client for the WebView inside WebViewWithProgress. It shows a cancelable loading dialog
 * while the portal home page or a client-init URL loads, and any page finish dismisses it. It
 * rewrites some URLs before they load, and on a failed host lookup it shows a bundled error page
 * plus a dialog offering to retry.
 */
package com.welmelio.buyer_3904.ui.ext;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.welmelio.buyer_3904.R;
import com.welmelio.buyer_3904.ui.WebViewWithProgress;
import com.welmelio.buyer_3904.util.AppDialog;
import com.welmelio.buyer_3904.util.AppDialogWrap;

public class AppWebViewClient extends WebViewClient {
	private Dialog progressDialog = null;
	private Context context = null;
	private WebViewWithProgress webViewWithProgress = null;

	/**
	 * 实例化
	 * 
	 * @param context
	 * @param webViewWithProgress
	 */
	public AppWebViewClient(Context context,
			WebViewWithProgress webViewWithProgress) {
		this.context = context;
		this.webViewWithProgress = webViewWithProgress;
	}

	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		// 如果loading进度窗还没有实例化，则实例
		if (url.indexOf("http://portal.shop.example/app/buyer/index.jhtml?fromAppId=") > -1
				|| url.indexOf("clientInitURL=Y") > -1) {
			if (progressDialog == null) {
				progressDialog = new Dialog(context, R.style.MyDialogStyle);
				View progressView = LayoutInflater.from(context).inflate(
						R.layout.progress_bar, null);
				TextView loadingtxt = (TextView) progressView.findViewById(R.id.loading);
				// 设置loading文字
				loadingtxt.setText(R.string.lading);
				progressDialog.setContentView(progressView);
				progressDialog.setCancelable(true);
			}
			// 显示loading窗口
			progressDialog.show();
		}
		super.onPageStarted(view, url, favicon);
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// 销毁loading窗口
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		// flag becomes true when this method loads a rewritten URL itself, and returning true
		// stops the WebView from also loading the original. For example,
		// .../wx/auth/wechat/index.jhtml?x=1 is reloaded as ...?x=1&fromApp=Y.
		boolean flag = false;
		// A tel: link is handed to a phone handler through ACTION_VIEW, and the WebView is pointed
		// at a javascript URL that does nothing.
		if (url.startsWith("tel:")) {// 如果是拨打电话的话，处理拨打电话
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			context.startActivity(intent);
			url = "javascript:void();";
			flag = true;
		} else if (url.indexOf("/wx/auth/wechat/index.jhtml") > 0) {
			// 向微信授权地址加一个fromApp参数
			url += "&fromApp=Y";
			flag = true;
		} else if (url.indexOf("/wx/auth/login.jhtml") > 0) {
			// Each marker is added only if it is missing, so a login URL that already carries both
			// is left alone and flag stays false.
			if (url.indexOf("fromWechatAuth=") == -1) {// 如果登录界面的URL中没有fromWechatAuth=，则加上
				url += "&fromWechatAuth=Y";
				flag = true;
			}
			if (url.indexOf("fromAppId=") == -1) {// 如果登录界面的URL中没有fromAppId=，则加上
				String appId = context.getString(R.string.app_id);
				url += "&fromAppId=" + appId;
				flag = true;
			}
		} else if (!url.startsWith("http")) {
			url = "javascript:void();";
			flag = true;
		}
		if (flag)
			view.loadUrl(url);
		// If the horizontal bar is hidden, it is shown again at 5 out of 100, so a new navigation
		// shows movement at once.
		if (View.INVISIBLE == webViewWithProgress.getProgressBar().getVisibility()) {
			webViewWithProgress.getProgressBar().setVisibility(View.VISIBLE);
			webViewWithProgress.getProgressBar().setProgress(5);
		}

		return flag;
	}

	@Override
	public void onReceivedError(final WebView view, int errorCode,
			String description, final String failingUrl) {
		// Only host-lookup failures are handled. The retry reloads failingUrl, and until then the
		// bundled error page replaces the WebView's own error page.
		if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
			AppDialogWrap confirm = new AppDialogWrap() {
				@Override
				public void confirm() {
					view.loadUrl(failingUrl);
				}

				@Override
				public void cancel() {
				}
			};
			confirm.setTitle("提示");
			confirm.setMessage("连接网络失败，是否重新加载？");
			AppDialog.confirm(context, confirm);
			view.loadUrl("file:///android_asset/error/error.html"); // 避免出现默认的错误界面
		}
	}
}
