/*
 * A RelativeLayout that builds a WebView in code below a fixed header 100 pixels high. It also
 * builds one progress widget, chosen by the progressStyle XML attribute: either a horizontal bar
 * over the top edge of the page or a circular overlay covering the whole view. The header's back
 * button moves back through the WebView history and, once there is none left, asks whether to
 * quit. Its more button opens a bottom popup menu to load the portal home page or reload the
 * current page. Callers reach the WebView, the title view and the progress widgets through the
 * getters.
 */
package com.welmelio.buyer_3904.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welmelio.buyer_3904.R;
import com.welmelio.buyer_3904.ui.ext.ActionShootPopupWindow;
import com.welmelio.buyer_3904.util.AppDialog;
import com.welmelio.buyer_3904.util.AppDialogWrap;

public class WebViewWithProgress extends RelativeLayout {
	private WebView mWebView = null;
	private ProgressBar progressBar = null;
	private RelativeLayout header = null;
	private RelativeLayout progressBar_circle = null;
	/**
	 * Holds a ProgressStyle ordinal, and init compares only against Horizontal, so an XML value of
	 * 0 gives the bar and any other value gives the circle.
	 */
	private int mProgressStyle = ProgressStyle.Horizontal.ordinal();
	public static int DEFAULT_BAR_HEIGHT = 5;
	private int mBarHeight = DEFAULT_BAR_HEIGHT;
	/**
	 * Created on the first click of the more button and reused for every later click.
	 */
	private ActionShootPopupWindow popUpWindow = null;

	public enum ProgressStyle {
		Horizontal, Circle
	};

	private Context context;
	
	private TextView titleTv;
	
	public TextView getTitleTv() {
		return titleTv;
	}
	
	public WebViewWithProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context=context;
		// Both custom attributes must be read before init runs, because init chooses the widget
		// from mProgressStyle and sizes the bar from mBarHeight.
		TypedArray styles = context.obtainStyledAttributes(attrs,
				R.styleable.WebViewWithProgress);
		mProgressStyle = styles.getInt(
				R.styleable.WebViewWithProgress_progressStyle,
				ProgressStyle.Horizontal.ordinal());
		mBarHeight = styles.getDimensionPixelSize(
				R.styleable.WebViewWithProgress_barHeight,
				DEFAULT_BAR_HEIGHT);
		styles.recycle();
		init();
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// The WebView and the horizontal bar both get this top margin so they begin just below the
		// header. The header is added last, so it is drawn above everything else.
		int headerSize = 100;
		mWebView = new WebView(context);
		LayoutParams p1 = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		p1.setMargins(0, headerSize, 0, 0);
		addView(mWebView, p1);
		// Only the chosen widget is built and the other field stays null, so getmProgressStyle
		// tells callers which getter returns a view.
		if (mProgressStyle == ProgressStyle.Horizontal.ordinal()) {
			progressBar = (ProgressBar) LayoutInflater.from(context).inflate(
					R.layout.progress_horizontal, null);
			progressBar.setMax(100);
			progressBar.setProgress(0);
			LayoutParams p2 = new LayoutParams(LayoutParams.MATCH_PARENT,
					mBarHeight);
			p2.setMargins(0, headerSize, 0, 0);
			addView(progressBar, p2);
		} else {
			progressBar_circle = (RelativeLayout) LayoutInflater.from(context)
					.inflate(R.layout.progress_circle, null);
			addView(progressBar_circle, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
		}

		header = (RelativeLayout) LayoutInflater.from(context).inflate(
				R.layout.header, null);
		addView(header, LayoutParams.MATCH_PARENT, headerSize);
		titleTv=(TextView) header.findViewById(R.id.title);
		header.findViewById(R.id.back_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (mWebView.canGoBack()) {
							mWebView.goBack(); // 后退
						} else {
							popupConfirm();
						}
					}
				});
		header.findViewById(R.id.more_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						showPopupWindow();
					}
				});
	}

	public WebView getWebView() {
		return mWebView;
	}

	public ProgressBar getProgressBar() {
		return progressBar;
	}

	public RelativeLayout getProgressBar_circle() {
		return progressBar_circle;
	}

	public int getmProgressStyle() {
		return mProgressStyle;
	}

	/**
	 * 退出程序弹出框
	 */
	private void popupConfirm() {
		AppDialogWrap confirm = new AppDialogWrap() {

			@Override
			public void confirm() {
				// Sends the user to the home screen first, then kills this process, which ends the
				// whole app.
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_HOME);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(intent);
				android.os.Process.killProcess(android.os.Process.myPid());
			}

			@Override
			public void cancel() {

			}
		};
		confirm.setTitle("确认退出");
		confirm.setMessage("确定需要退出吗？");
		AppDialog.confirm(context, confirm);
	}

	/**
	 * 显示弹出菜单
	 */
	private void showPopupWindow() {
		// One listener serves every button: it dismisses the popup and then switches on the view
		// id. Cancel matches no case, so pressing it only dismisses.
		if (popUpWindow == null) {
			// 实例化ActionShootPopupWindow
			popUpWindow = new ActionShootPopupWindow(context,
					new OnClickListener() {

						@Override
						public void onClick(View v) {
							popUpWindow.dismiss();
							switch (v.getId()) {
							case R.id.backToHome:
								String appId=context.getString(R.string.app_id);
								mWebView.loadUrl(
										"http://portal.shop.example/app/buyer/index.jhtml?fromAppId=" + appId);
								break;
							case R.id.refreshPage:
								mWebView.reload(); // 刷新
								break;
							}
						}
					});
		}
		// The context must be an Activity whose layout contains view_main, because the popup is
		// anchored to that view.
		popUpWindow.showAtLocation((View) ((Activity) context).findViewById(R.id.view_main),
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
