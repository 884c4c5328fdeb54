/*
 * Tests both push entry points: the PushIntentService callbacks, called directly, and a broadcast
 * with the Getui action for this app. The tests check the notification posted under id 1, the
 * "push_data_to_activity" broadcast to this package, and the client id saved in the default
 * preferences.
 */
package com.welmelio.buyer_3904;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.preference.PreferenceManager;

import com.igexin.sdk.message.GTTransmitMessage;
import com.welmelio.buyer_3904.ui.MainAct;
import com.welmelio.buyer_3904.ui.WebViewWithProgress;
import com.welmelio.buyer_3904.ui.ext.PushIntentService;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	/**
	 * A JSON payload with title, content and url; the url is the page that a notification tap must
	 * open.
	 */
	private static final String ORDER = "{\"title\":\"新订单\",\"content\":\"订单 1001 已付款\",\"url\":\"http://portal.shop.example/app/buyer/order.jhtml?id=1001\"}";
	private Application app = RuntimeEnvironment.getApplication();
	private NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	private void assertNotified(String title, String content) {
		// The tests expect each notification under id 1, so they read only that one.
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals(title, shadowOf(n).getContentTitle().toString());
		assertEquals(content, shadowOf(n).getContentText().toString());
	}

	private void assertBroadcast(String data) {
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// Only the latest broadcast is checked, so earlier broadcasts in the same test are not
		// asserted again.
		Intent last = sent.get(sent.size() - 1);
		assertEquals("push_data_to_activity", last.getAction());
		assertEquals(app.getPackageName(), last.getPackage());
		assertEquals(data, last.getStringExtra("pushData"));
	}

	private void sendToReceiver(Intent intent) throws InterruptedException {
		// Sends with the Getui action for this app so that the receiver registered for it gets the
		// intent; idle runs its onReceive.
		app.sendBroadcast(intent.setAction("com.igexin.sdk.action.buyer_3904"));
		StartApp.idle(0);
	}

	@Test
	public void messageNotifiesAndTapOpensMainActAtItsUrl() throws Exception {
		PushIntentService service = Robolectric.setupService(PushIntentService.class);
		service.onReceiveMessageData(app, new GTTransmitMessage(ORDER.getBytes("UTF-8")));
		assertNotified("新订单", "订单 1001 已付款");
		Notification n = shadowOf(nm).getNotification(1);
		// A message delivered to the service plays the app's raw notify sound; openRawResource
		// fails the test if that resource is absent.
		assertEquals("android.resource://com.welmelio.buyer_3904/" + R.raw.notify, n.sound.toString());
		app.getResources().openRawResource(R.raw.notify).close();
		assertBroadcast(ORDER);

		// The notification's PendingIntent holds an intent for MainAct; starting MainAct with that
		// intent makes onCreate load the pushed url.
		Intent tap = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(MainAct.class.getName(), tap.getComponent().getClassName());
		MainAct act = Robolectric.buildActivity(MainAct.class, tap).setup().get();
		assertEquals("http://portal.shop.example/app/buyer/order.jhtml?id=1001",
				shadowOf(((WebViewWithProgress) act.findViewById(R.id.view_main)).getWebView()).getLastLoadedUrl());
	}

	@Test
	public void plainPayloadGetsDefaultText() throws Exception {
		// A payload that is not JSON gets the default title and text, and is still broadcast
		// unchanged.
		Robolectric.setupService(PushIntentService.class).onReceiveMessageData(app, new GTTransmitMessage("hello".getBytes()));
		assertNotified("您有一个新订单", "点击查看详情");
		assertBroadcast("hello");
	}

	@Test
	public void clientIdSavedByServiceAndReceiver() throws Exception {
		Robolectric.setupService(PushIntentService.class).onReceiveClientId(app, "cid-service");
		assertEquals("cid-service", PreferenceManager.getDefaultSharedPreferences(app).getString("getui_client_id", null));
		// Action 10002 carries the id in the clientid extra; the receiver saves it under the same
		// key as the service, so it overwrites the earlier value.
		sendToReceiver(new Intent().putExtra("action", 10002).putExtra("clientid", "cid-receiver"));
		assertEquals("cid-receiver", PreferenceManager.getDefaultSharedPreferences(app).getString("getui_client_id", null));
	}

	@Test
	public void receiverNotifiesJsonAndBroadcastsEveryPayload() throws Exception {
		// Action 10001 carries raw payload bytes; non-JSON data is only broadcast, and no
		// notification is posted.
		sendToReceiver(new Intent().putExtra("action", 10001).putExtra("payload", "hello".getBytes()));
		assertNull(shadowOf(nm).getNotification(1));
		assertBroadcast("hello");

		sendToReceiver(new Intent().putExtra("action", 10001).putExtra("payload", ORDER.getBytes("UTF-8")));
		assertNotified("新订单", "订单 1001 已付款");
		// JSON sent through the receiver uses the system default notification sound, unlike the
		// raw sound used on the service path.
		assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), shadowOf(nm).getNotification(1).sound);
		assertBroadcast(ORDER);
	}
}
