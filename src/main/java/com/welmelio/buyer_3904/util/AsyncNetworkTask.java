/*
 * Runs doNetworkTask on a new thread and posts its result to handleResult through a main-looper
 * Handler. Subclasses can show, retitle or hide one reusable progress dialog while this happens.
 */
package com.welmelio.buyer_3904.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * 后台执行网络请求，在主线程处理结果
 */
public abstract class AsyncNetworkTask<T> {
	private Context context;
	private ProgressDialog progressDialog = null;
	/**
	 * Bound to the main looper, so handleResult runs on the UI thread whichever thread calls
	 * execute.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsyncNetworkTask(Context context) {
		this.context = context;
	}

	/**
	 * 在后台线程执行
	 */
	protected abstract T doNetworkTask();

	/**
	 * 在主线程处理结果
	 */
	protected abstract void handleResult(T result);

	/**
	 * 开始执行
	 */
	public void execute() {
		// Each call starts another thread, so calling execute twice runs the network task twice.
		new Thread() {
			@Override
			public void run() {
				final T result = doNetworkTask();
				handler.post(new Runnable() {
					@Override
					public void run() {
						handleResult(result);
					}
				});
			}
		}.start();
	}

	/**
	 * 显示进度框，已显示则更新文字
	 */
	protected void showProgressDialog(String message) {
		// The dialog is created once and reused, so later calls only change its text;
		// setCancelable(false) stops the user from dismissing it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(message);
		progressDialog.show();
	}

	protected void hideProgressDialog() {
		// Calling this before any showProgressDialog does nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}
}
