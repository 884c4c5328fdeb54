/*
 * Shows modal alert dialogs with fixed Chinese button labels and passes the confirm dialog's
 * button clicks back to an AppDialogWrap.
 */
package com.welmelio.buyer_3904.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框工具
 */
public class AppDialog {

	/**
	 * 确认对话框：确定调用 confirm()，取消调用 cancel()
	 */
	public static void confirm(Context context, final AppDialogWrap wrap) {
		// The title and message are read from wrap once, when the dialog is built, so changing
		// them later does not change a dialog already shown.
		new AlertDialog.Builder(context).setTitle(wrap.getTitle())
				.setMessage(wrap.getMessage())
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						wrap.confirm();
					}
				})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						wrap.cancel();
					}
				}).show();
	}

	/**
	 * 提示框，只有确定按钮
	 */
	public static void alert(Context context, String message) {
		// A null listener makes the button only dismiss the dialog.
		new AlertDialog.Builder(context).setMessage(message)
				.setPositiveButton("确定", null).show();
	}
}
