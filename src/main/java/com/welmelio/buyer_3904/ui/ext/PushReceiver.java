/*
 * Broadcast receiver for action-coded push intents, handling the same two events as
 * PushIntentService. Action 10001 carries a pass-through payload, which is shown as a
 * notification, sounded and rebroadcast in the app as push_data_to_activity. Action 10002 carries
 * the client id, which is saved under getui_client_id. Other action codes are ignored.
 */
package com.welmelio.buyer_3904.ui.ext;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.welmelio.buyer_3904.R;
import com.welmelio.buyer_3904.ui.MainAct;
import com.welmelio.buyer_3904.util.SettingUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class PushReceiver extends BroadcastReceiver {

	private static final String TAG = "GetuiSdkDemo";

	@Override
	@SuppressLint("InlinedApi")
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		// Expects the intent to carry extras, because the action code is read from them both for
		// the log and for the switch.
		Log.d(TAG, "onReceive() action=" + bundle.getInt("action"));
		switch (bundle.getInt("action")) {
		case 10001:
			// 获取透传数据
			byte[] payload = bundle.getByteArray("payload");
			String data = new String(payload);
			// Unlike PushIntentService there are no default texts here: a payload that is not JSON
			// or lacks title or content posts no notification. The sound and the in-app broadcast
			// below still run in that case.
			try {
				JSONObject ret = new JSONObject(data);
				String title = ret.getString("title");
				String content = ret.getString("content");
				// 获取系统的通知管理器
				NotificationManager mNotificationManager = (NotificationManager) context
						.getSystemService(Context.NOTIFICATION_SERVICE);
				// 通过Build创建通知栏对象
				NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
				// 通知内容意图，点击后跳转到主界面
				Intent clickIntent = new Intent(context, MainAct.class);
				clickIntent.putExtra("pushData", data);
				// Request code 0 with FLAG_UPDATE_CURRENT means the latest push's data overwrites
				// the extra of any notification not yet tapped.
				PendingIntent pendingIntent = PendingIntent.getActivity(
						context, 0, clickIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
				// 填充详细信息
				mBuilder.setContentTitle(title).setContentText(content)
						.setContentIntent(pendingIntent).setTicker(title)
						.setWhen(System.currentTimeMillis())
						.setPriority(Notification.PRIORITY_MAX)
						.setAutoCancel(true)
						.setDefaults(Notification.DEFAULT_ALL)
						.setVibrate(new long[] { 0, 3000 })
						.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setSmallIcon(R.drawable.app_logo);
				// 获取Notification对象
				Notification notification = mBuilder.build();
				// 默认情况下，当向系统发送通知，相同id的通知会覆盖之前的通知
				// 利用notification对象，显示我们的通知栏效果
				mNotificationManager.notify(1, notification);
			} catch (JSONException e) {

			}
			try {
				// Plays the system default notification tone, whereas PushIntentService plays the
				// app's bundled notify sound.
				Uri no = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); 
				Ringtone re = RingtoneManager.getRingtone(context, no);
				re.play();
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				Intent pushDataIntent = new Intent();
				pushDataIntent.putExtra("pushData", data);
				pushDataIntent.setAction("push_data_to_activity");
				pushDataIntent.setPackage(context.getPackageName());
				context.sendBroadcast(pushDataIntent);
			} catch (Exception e) {
				e.printStackTrace();
			}

			break;
		case 10002:
			// 获取ClientID(CID)
			String cid = bundle.getString("clientid");
			SettingUtils sp = new SettingUtils(context);
			sp.saveSetting("getui_client_id", cid);
			break;
		default:
			break;
		}
	}
}
