/*
 * Background version check and self-update. doNetworkTask asks the web service for the current
 * version of this app's id, and handleResult compares the returned ret value with the app_version
 * resource. When they differ, the user is offered an update. Accepting starts a thread that
 * streams the APK from the returned url into a download folder on external storage. That thread
 * posts progress, finish and error messages to mHandler, which updates the dialogs and finally
 * opens the package installer.
 */
package com.welmelio.buyer_3904.ui.ext;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.welmelio.buyer_3904.R;
import com.welmelio.buyer_3904.api.WebService;
import com.welmelio.buyer_3904.api.WebServiceFactory;
import com.welmelio.buyer_3904.util.AppDialog;
import com.welmelio.buyer_3904.util.AppDialogWrap;
import com.welmelio.buyer_3904.util.AsyncNetworkTask;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 软件自动更新类
 *
 */
public class UpdateApp extends AsyncNetworkTask<String> {
	private String id;
	private Context mContext;
	private String fileName=null;
	private static final int DOWNLOAD = 1;
	private static final int DOWNLOAD_FINISH = 2;
	private static final int DOWNLOAD_ERROR = 3;
	private String downloadUrl;
	private String mSavePath;
	/**
	 * Running count of bytes written, updated by the download thread and read by
	 * updateDownLoadProgress. It is reset to 0 before each download.
	 */
	private int progress;

	/**
	 * 实例化
	 * @param context
	 */
	public UpdateApp(Context context) {
		super(context);
		this.mContext = context;
		// app_id must hold an integer, because doNetworkTask passes it through Integer.parseInt.
		id=context.getString(R.string.app_id);
		fileName=context.getString(R.string.app_name)+".apk";
	}
	@Override
	protected String doNetworkTask() {
		// 创建WebService连接
		WebService ws = WebServiceFactory.getWebService();
		// 获取当前版本
		return ws.getCurrentVersion(Integer.parseInt(id));
	}
	@Override
	protected void handleResult(String result) {
		// 判断是否成功
		if (result != null && !result.equals("")) {
			try {
				JSONObject obj = new JSONObject(result);
				// 根据返回参数进行相应的处理
				String version =  obj.getString("ret");
				// Versions are only checked for equality as strings, so any mismatch, for example
				// 1.0.2 against 1.0.3 in either direction, offers the update.
				if (!getVersion(mContext).equals(version)) {// 有新版本则显示更新对话框，否则不做处理
					downloadUrl= obj.getString("url");
					showNoticeDialog();
				}
			} catch (JSONException e) {
			}
		}
	}
	// 使用Handler更新应用程序下载进度
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The Handler was made without an explicit looper, so it runs on the looper of the
			// thread that built this UpdateApp. This is how events from the download thread reach
			// the dialogs.
			switch (msg.what) {
			case DOWNLOAD:// 下载
				updateDownLoadProgress();
				break;
			case DOWNLOAD_FINISH:// 下完完毕
				installApk();
				break;
			case DOWNLOAD_ERROR:// 下载失败
				hideProgressDialog();
				AppDialog.alert(mContext, "下载失败，请稍后重试");
				break;
			default:
				break;
			}
			
		}
	};
	/**
	 * 更新下载进度
	 */
	private void updateDownLoadProgress(){
		// Shows whole kilobytes by integer division, so 5000 bytes reads as 4KB.
		super.showProgressDialog("已下载" + progress / 1024 + "KB");
	}
	/**
	 * 获取应用程序版本名称
	 * @param context
	 * @return
	 */
	private String getVersion(Context context) {
		return context.getString(R.string.app_version);
	}
	/**
	 * 显示软件更新对话框
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AppDialogWrap dialogWrap = new AppDialogWrap() {
			@Override
			public void confirm() {
				// 显示下载对话框
				showDownloadDialog();
			}

			@Override
			public void cancel() {
				
			}
		};
		// 设置标题
		dialogWrap.setTitle("软件更新");
		// 设置提示文字
		dialogWrap.setMessage("检测到新版本，立即更新吗？");
		// 显示对话框
		AppDialog.confirm(mContext, dialogWrap);
	}
	/**
	 * 显示软件下载进度对话框
	 */
	private void showDownloadDialog() {
		// The download needs mounted external storage; if it is not mounted, only an alert is
		// shown.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {//判断SD卡状态
			super.showProgressDialog("正在下载...");
			progress=0;
			// 开启下载线程下载
			downloadApk();
		} else {
			AppDialog.alert(mContext, "你的SD卡不存在或者不能写入");
		}

	}
	/**
	 * 下载APK文件
	 */
	private void downloadApk() {
		new downloadApkThread().start();
	}

	private class downloadApkThread extends Thread {

		public void run() {
			try {

				// 下载文件的保存路径
				String sdpath = Environment.getExternalStorageDirectory() + "/";
				mSavePath = sdpath + "download";
				URL url = new URL(downloadUrl);

				// 创建连接
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				conn.connect();
				// 创建输入流
				InputStream is = conn.getInputStream();

				File file = new File(mSavePath);
				// 判断文件目录是否存在
				if (!file.exists()) {
					file.mkdir();
				}
				File apkFile = new File(mSavePath, fileName);
				FileOutputStream fos = new FileOutputStream(apkFile);
				int numread = 0;
				byte buf[] = new byte[1024];
				// 写入到文件中
				while (true) {
					// A DOWNLOAD message is sent after every read of up to 1024 bytes, including
					// the final empty read just before DOWNLOAD_FINISH. read returns -1 at end of
					// stream, which the test below catches.
					numread = is.read(buf);
					// 更新进度
					mHandler.sendEmptyMessage(DOWNLOAD);
					if (numread <= 0) {
						// 下载完成
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
						break;
					}
					progress += numread;
					// 写入文件
					fos.write(buf, 0, numread);
				}
				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			} catch (IOException e) {
				e.printStackTrace();
				mHandler.sendEmptyMessage(DOWNLOAD_ERROR);
			}

		}
	};
	/**
	 * 安装APK文件
	 */
	private void installApk() {
		// Reached through the DOWNLOAD_FINISH message. If the file is missing, the method returns
		// quietly once the dialog is hidden.
		super.hideProgressDialog();
		// 获取当前文件
		File apkfile = new File(mSavePath, fileName);
		if (!apkfile.exists()) {
			return;
		}
		// 通过Intent安装APK文件
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		mContext.startActivity(i);
		
	}
}
