/*
 * Carries the title and message a confirmation dialog shows, plus the two callbacks that
 * AppDialog.confirm attaches to its buttons; both texts stay null until set.
 */
package com.welmelio.buyer_3904.util;

/**
 * 确认对话框的内容与按钮回调
 */
public abstract class AppDialogWrap {
	private String title;
	private String message;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	/**
	 * 点击确定
	 */
	public abstract void confirm();

	/**
	 * 点击取消
	 */
	public abstract void cancel();
}
