/*
 * A full-width popup menu shown at the bottom of the screen, inflated from layout_popupwindow. Its
 * home, refresh and cancel buttons all report to the single click listener passed in, and the
 * caller tells them apart by view id. A half-transparent dark background covers the area above the
 * menu panel, and a touch released there closes the popup.
 */
package com.welmelio.buyer_3904.ui.ext;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.welmelio.buyer_3904.R;

public class ActionShootPopupWindow extends PopupWindow {

	private Button backToHome;
	private Button refreshPage;
	private View mMenuView;
	private Button cancelBtn;

	@SuppressLint("InflateParams")
	public ActionShootPopupWindow(Context context, View.OnClickListener itemsOnClick) {
		super(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.layout_popupwindow, null);
		backToHome = (Button) mMenuView.findViewById(R.id.backToHome);
		refreshPage = (Button) mMenuView.findViewById(R.id.refreshPage);
		cancelBtn = (Button) mMenuView.findViewById(R.id.cancelBtn);
		// 取消按钮
		cancelBtn.setOnClickListener(itemsOnClick);
		// 回到首页按钮
		backToHome.setOnClickListener(itemsOnClick);
		// 刷新当页按钮
		refreshPage.setOnClickListener(itemsOnClick);

		// 设置布局文件
		this.setContentView(mMenuView);
		// 设置宽高
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 设置弹出窗体可点击
		this.setFocusable(true);
		// 设置动画效果
		this.setAnimationStyle(R.style.PopupAnimation);
		// 设置弹出窗体的背景
		ColorDrawable dw = new ColorDrawable(0x80000000);
		this.setBackgroundDrawable(dw);

		// mMenuView添加OnTouchListener监听判断获取触屏位置如果在选择框外面则销毁弹出框
		mMenuView.setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				// The top edge of pop_layout marks where the menu panel starts inside mMenuView,
				// so an ACTION_UP above it counts as a tap on the dimmed area. Returning true
				// consumes every touch that reaches mMenuView.
				int height = mMenuView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}

}
