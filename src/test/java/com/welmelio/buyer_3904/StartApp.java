/*
 * Provides the launch and idle helpers that the other tests use, plus a start test that reports
 * the resulting screen. Call launch first; idle only runs messages that are already queued or are
 * posted while it waits.
 */
package com.welmelio.buyer_3904;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.welmelio.buyer_3904.ui.WebViewWithProgress;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * 启动示例：像 Android 一样用清单里的启动 Intent 打开应用，等更新检查返回，再打印屏幕所见。
 * mvn test -Dtest=StartApp -Dbuyer.server=http://127.0.0.1:8090
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** 按桌面的方式启动应用 */
	public static Activity launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// The activity class comes from the launcher intent's component, so the manifest decides
		// what launch starts; setup runs create, start and resume.
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** 运行主线程消息，期间让后台线程工作 */
	public static void idle(long millis) throws InterruptedException {
		// Drains the main looper and then sleeps 20 ms, until the time is up, so that results
		// posted by background threads run; idle(2000) makes at most about 100 passes.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		// This final drain means idle(0) still runs everything already queued.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void start() throws Exception {
		Activity act = launch();
		idle(2000);
		WebViewWithProgress view = (WebViewWithProgress) act.findViewById(R.id.view_main);
		WebView web = view.getWebView();
		System.out.println("界面：" + act.getClass().getName());
		System.out.println("网址：" + shadowOf(web).getLastLoadedUrl());
		System.out.println("标题：" + view.getTitleTv().getText());
		// Only dialogs still showing are printed, so a loading dialog that was already dismissed
		// is left out.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && dialog instanceof AlertDialog) {
				System.out.println("对话框：" + shadowOf((AlertDialog) dialog).getTitle() + " " + shadowOf((AlertDialog) dialog).getMessage());
			}
		}
	}
}
