/*
 * Push service that turns each pass-through message into a system notification, plays a sound and
 * rebroadcasts the raw payload within the app. The payload is read as JSON with title and content
 * fields. Tapping the notification opens MainAct with the payload in the pushData extra, and the
 * push_data_to_activity broadcast carries the same extra to receivers in this package. It also
 * saves the client id the SDK assigns, and leaves the other callbacks empty.
 */
package com.welmelio.buyer_3904.ui.ext;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTNotificationMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.welmelio.buyer_3904.R;
import com.welmelio.buyer_3904.ui.MainAct;
import com.welmelio.buyer_3904.util.SettingUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 继承 GTIntentService 接收来自个推的消息<br>
 */
public class PushIntentService extends GTIntentService {

	private static final String TAG = "GetuiSdkDemo";

	private static int cnt;

	@Override
	public void onReceiveServicePid(Context context, int pid) {
	}

	/**
	 * 消息回调 payload 消息内容
	 */
	@Override
	public void onReceiveMessageData(final Context context,
			GTTransmitMessage msg) {
		// The default title and content are kept if the payload is not JSON. If title parses but
		// content is missing, the parsed title is shown with the default content.
		String title = "您有一个新订单";
		String content = "点击查看详情";
		String data = null;
		try {
			byte[] payload = msg.getPayload();
			// Decoded with the platform default charset, which is UTF-8 on Android.
			data = new String(payload);
			JSONObject ret = new JSONObject(data);
			title = ret.getString("title");
			content = ret.getString("content");
		} catch (JSONException e) {

		}
		try {
			// 获取系统的通知管理器
			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// 通过Build创建通知栏对象
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
			// 通知内容意图，点击后跳转到主界面
			Intent clickIntent = new Intent(context, MainAct.class);
			clickIntent.putExtra("pushData", data);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so each new push
			// replaces the pushData extra that the previous notification would have opened.
			PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
					clickIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// 填充详细信息，铃声为应用内的资源ID
			mBuilder.setContentTitle(title).setContentText(content)
					.setContentIntent(pendingIntent).setTicker(title)
					.setWhen(System.currentTimeMillis())
					.setPriority(Notification.PRIORITY_MAX).setAutoCancel(true)
					.setDefaults(Notification.DEFAULT_ALL)
					.setVibrate(new long[] { 0, 3000 }) 
					.setSound(Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.notify)) 
					.setSmallIcon(R.drawable.app_logo);
			// 获取Notification对象
			Notification notification = mBuilder.build();
			// 默认情况下，当向系统发送通知，相同id的通知会覆盖之前的通知
			// 利用notification对象，显示我们的通知栏效果
			mNotificationManager.notify(1, notification);
		} catch (Exception e) {
			e.printStackTrace();
		}

		

		try {
			// Plays the bundled notify sound again, directly through a Ringtone, separately from
			// the sound set on the notification.
			Uri no = Uri.parse("android.resource://"+context.getPackageName()+"/"+R.raw.notify); 
			Ringtone re = RingtoneManager.getRingtone(context, no);
			re.play();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Intent pushDataIntent = new Intent();
			pushDataIntent.putExtra("pushData", data);
			pushDataIntent.setAction("push_data_to_activity");
			// setPackage limits delivery of the broadcast to receivers in this app.
			pushDataIntent.setPackage(context.getPackageName());
			context.sendBroadcast(pushDataIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onReceiveClientId(Context context, String clientid) {
		// Uses the same settings key as PushReceiver, so whichever path runs last leaves its id
		// stored.
		SettingUtils sp = new SettingUtils(context);
		sp.saveSetting("getui_client_id", clientid);
	}

	@Override
	public void onReceiveOnlineState(Context context, boolean online) {
	}

	@Override
	public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {
	}

	@Override
	public void onNotificationMessageArrived(Context context,
			GTNotificationMessage msg) {
	}

	@Override
	public void onNotificationMessageClicked(Context context,
			GTNotificationMessage msg) {
	}

}
