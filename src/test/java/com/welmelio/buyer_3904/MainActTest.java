/*
 * Robolectric tests that launch MainAct the way the launcher does and check page loading, progress
 * and title, the back button, the popup menu, link rewriting, the error page and push broadcasts.
 * Before each launch, the update check is pointed at an unreachable server so that no update
 * dialog interferes. The WebView is inspected through its shadow, which records loaded URLs,
 * history and reload calls instead of rendering pages.
 */
package com.welmelio.buyer_3904;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welmelio.buyer_3904.ui.MainAct;
import com.welmelio.buyer_3904.ui.WebViewWithProgress;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {
	private static final String HOME = "http://portal.shop.example/app/buyer/index.jhtml?fromAppId=3904";
	private MainAct act;
	private WebViewWithProgress view;
	private WebView web;
	private WebViewClient client;

	@Before
	public void launch() throws Exception {
		// Loopback port 1 refuses the connection, so getCurrentVersion returns null. The property
		// must be set before launch, because WebService reads it on each call.
		System.setProperty("buyer.server", "http://127.0.0.1:1"); // 更新检查连不上，不弹框
		act = (MainAct) StartApp.launch();
		view = (WebViewWithProgress) act.findViewById(R.id.view_main);
		web = view.getWebView();
		// This is the AppWebViewClient set in onCreate; the tests call its callbacks directly, as
		// the WebView would.
		client = shadowOf(web).getWebViewClient();
	}

	private String lastUrl() {
		return shadowOf(web).getLastLoadedUrl();
	}

	private void click(Dialog dialog, int button) throws InterruptedException {
		((AlertDialog) dialog).getButton(button).performClick();
		// Runs the main-thread work that the click queued.
		StartApp.idle(0);
	}

	@Test
	public void startLoadsHomeWithLoadingDialog() {
		assertEquals(HOME, lastUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		// A page start must open the loading dialog with its text, and the page finish must close
		// it.
		client.onPageStarted(web, HOME, null);
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		assertEquals("正在加载...", ((TextView) loading.findViewById(R.id.loading)).getText().toString());
		client.onPageFinished(web, HOME);
		assertFalse(loading.isShowing());
	}

	@Test
	public void progressBarFollowsPageAndHeaderShowsTitle() {
		WebChromeClient chrome = shadowOf(web).getWebChromeClient();
		ProgressBar bar = view.getProgressBar();
		chrome.onProgressChanged(web, 40);
		assertEquals(40, bar.getProgress());
		assertEquals(View.VISIBLE, bar.getVisibility());
		chrome.onProgressChanged(web, 100);
		assertEquals(View.INVISIBLE, bar.getVisibility());
		chrome.onReceivedTitle(web, "我的订单");
		assertEquals("我的订单", view.getTitleTv().getText().toString());
	}

	@Test
	public void backGoesBackThenConfirmsExit() throws Exception {
		shadowOf(web).pushEntryToHistory("http://portal.shop.example/a");
		shadowOf(web).pushEntryToHistory("http://portal.shop.example/b");
		View back = view.findViewById(R.id.back_btn);
		// With two history entries, the first click steps back once and shows no dialog.
		back.performClick();
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The test expects no earlier entry to remain after one step back, so this click asks to
		// exit.
		back.performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确认退出", shadowOf(confirm).getTitle().toString());
		// Cancel starts nothing and keeps the process alive; confirm, below, starts the home
		// screen and kills the process.
		click(confirm, DialogInterface.BUTTON_NEGATIVE);
		assertNull(shadowOf(act).getNextStartedActivity());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		back.performClick();
		click(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_POSITIVE);
		Intent home = shadowOf(act).getNextStartedActivity();
		assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void menuItems() {
		View more = view.findViewById(R.id.more_btn);
		// Each click on the more button shows the same popup, so its content view is reused for
		// every item below.
		more.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		View menu = popup.getContentView();
		// Another page is loaded first, so returning home is a real change of URL.
		web.loadUrl("http://portal.shop.example/other");
		menu.findViewById(R.id.backToHome).performClick();
		assertFalse(popup.isShowing());
		assertEquals(HOME, lastUrl());

		more.performClick();
		menu.findViewById(R.id.refreshPage).performClick();
		assertEquals(1, shadowOf(web).getReloadInvocations());

		more.performClick();
		menu.findViewById(R.id.cancelBtn).performClick();
		assertFalse(popup.isShowing());

		more.performClick();
		// A touch released one pixel below the top of pop_layout lies inside the menu and keeps it
		// open; one pixel above that falls outside and dismisses it.
		int top = menu.findViewById(R.id.pop_layout).getTop();
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, top + 1, 0));
		assertTrue(popup.isShowing());
		menu.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, top - 1, 0));
		assertFalse(popup.isShowing());
	}

	@Test
	public void linkRules() {
		// The app handles tel: links itself by starting a VIEW intent with the same URI.
		assertTrue(client.shouldOverrideUrlLoading(web, "tel:4001234567"));
		Intent dial = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dial.getAction());
		assertEquals("tel:4001234567", dial.getDataString());

		// The WeChat auth page gets &fromApp=Y appended, and the login page gets &fromWechatAuth=Y
		// plus app id 3904 appended.
		client.shouldOverrideUrlLoading(web, "http://portal.shop.example/wx/auth/wechat/index.jhtml?a=1");
		assertEquals("http://portal.shop.example/wx/auth/wechat/index.jhtml?a=1&fromApp=Y", lastUrl());
		client.shouldOverrideUrlLoading(web, "http://portal.shop.example/wx/auth/login.jhtml?a=1");
		assertEquals("http://portal.shop.example/wx/auth/login.jhtml?a=1&fromWechatAuth=Y&fromAppId=3904", lastUrl());
		// A login URL that already carries fromWechatAuth is left to the WebView: the method
		// returns false and loads nothing, so the last URL stays the rewritten one.
		String complete = "http://portal.shop.example/wx/auth/login.jhtml?fromWechatAuth=Y&fromAppId=7";
		assertFalse(client.shouldOverrideUrlLoading(web, complete));
		assertEquals("http://portal.shop.example/wx/auth/login.jhtml?a=1&fromWechatAuth=Y&fromAppId=3904", lastUrl());

		// The bar is hidden first, so the test proves that weixin: links show it again at progress
		// 5 while javascript:void(); is loaded instead of the link.
		view.getProgressBar().setVisibility(View.INVISIBLE);
		assertTrue(client.shouldOverrideUrlLoading(web, "weixin://pay"));
		assertEquals("javascript:void();", lastUrl());
		assertEquals(View.VISIBLE, view.getProgressBar().getVisibility());
		assertEquals(5, view.getProgressBar().getProgress());
	}

	@Test
	public void hostLookupErrorShowsErrorPageAndRetries() throws Exception {
		String failing = "http://portal.shop.example/app/buyer/order.jhtml";
		// A host lookup failure loads the bundled error page; opening the asset fails the test if
		// error/error.html is absent from the assets.
		client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "", failing);
		assertEquals("file:///android_asset/error/error.html", lastUrl());
		act.getAssets().open("error/error.html").close();
		// Confirming the retry dialog reloads the URL that failed, not the error page.
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("连接网络失败，是否重新加载？", shadowOf(retry).getMessage().toString());
		click(retry, DialogInterface.BUTTON_POSITIVE);
		assertEquals(failing, lastUrl());
	}

	@Test
	public void pushBroadcastLoadsItsUrl() throws Exception {
		String url = "http://portal.shop.example/app/buyer/order.jhtml?id=9";
		// Targeting the app package lets the broadcast reach the receiver MainAct registered in
		// onResume; idle then delivers it on the main thread.
		act.sendBroadcast(new Intent("push_data_to_activity").setPackage(act.getPackageName()).putExtra("pushData", "{\"url\":\"" + url + "\"}"));
		StartApp.idle(0);
		assertEquals(url, lastUrl());
	}
}
