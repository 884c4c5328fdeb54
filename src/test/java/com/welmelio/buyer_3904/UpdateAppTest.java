/*
 * Tests the update check and download against a local UpdateServer that serves APK files from a
 * temporary folder. Each test starts the server, points buyer.server at it, writes an APK whose
 * file name carries a version, launches the app and waits for the software update dialog. The
 * outcome then depends on that version and on the external storage state each test sets.
 */
package com.welmelio.buyer_3904;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import shop.UpdateServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateAppTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpServer server;
	private Activity act;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which is read back for the property.
		server = UpdateServer.start(0, folder.getRoot());
		System.setProperty("buyer.server", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	@After
	public void stopServer() {
		server.stop(0);
	}

	/** 服务器上放一个版本，启动应用，返回“软件更新”对话框（没有则为 null） */
	private AlertDialog launchWithServerVersion(String version) throws Exception {
		// Writes 3000 zero bytes named 3904-<version>.apk; the server reports the part between
		// "3904-" and ".apk" as the current version.
		Files.write(new File(folder.getRoot(), "3904-" + version + ".apk").toPath(), new byte[3000]);
		act = StartApp.launch();
		// Polls up to 100 times at 50 ms each, about five seconds, and returns null if no dialog
		// appears.
		for (int i = 0; i < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; i++) {
			StartApp.idle(50);
		}
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void newerVersionDownloadsAndStartsInstaller() throws Exception {
		// Storage is reported as mounted, so the download can be written to external storage.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog notice = launchWithServerVersion("1.1");
		assertEquals("软件更新", shadowOf(notice).getTitle().toString());
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		for (int i = 0; i < 100 && install == null; i++) {
			StartApp.idle(50);
			install = shadowOf(act).getNextStartedActivity();
		}
		// The whole 3000 bytes must be saved, and the installer intent must point at that file
		// with the APK MIME type.
		File saved = new File(Environment.getExternalStorageDirectory(), "download/买家中心.apk");
		assertEquals(3000, saved.length());
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(saved.getPath(), install.getData().getPath());
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		// 3000 bytes show as 2KB, which is 3000 / 1024 with the remainder dropped.
		assertEquals("已下载2KB", shadowOf(progress).getMessage().toString());
	}

	@Test
	public void failedDownloadHidesProgressAndAlerts() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AlertDialog notice = launchWithServerVersion("1.1");
		// Deleting the APK after the dialog appears makes the /apk/ request return 404, while the
		// version answer already given still offers 1.1.
		new File(folder.getRoot(), "3904-1.1.apk").delete();
		notice.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Dialog progress = ShadowDialog.getLatestDialog();
		for (int i = 0; i < 100 && progress.isShowing(); i++) {
			StartApp.idle(50);
		}
		assertFalse(progress.isShowing());
		assertEquals("下载失败，请稍后重试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void sameVersionAsksNothing() throws Exception {
		// The test expects a server version of 1.0 to match the installed version, so no dialog
		// appears.
		assertNull(launchWithServerVersion("1.0"));
	}

	@Test
	public void missingStorageAlerts() throws Exception {
		// With storage reported as removed, confirming the update shows an alert instead of
		// downloading.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		launchWithServerVersion("1.1").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		StartApp.idle(0);
		assertEquals("你的SD卡不存在或者不能写入", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}
}
