package com.galdador.score;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.galdador.score.profil.ActivityLogin;
import com.galdador.score.root.ActivityLanding;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.yk.common.ProfilUtils;

public class GCMNotificationIntentService extends IntentService {
	
	public static final String TAG = "GCMNotificationIntentService";

	public static int NOTIFICATION_ID = 1;
	private NotificationManager mNotificationManager;
	NotificationCompat.Builder builder;

	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Throws if the intent carries no extras.
		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/**
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 * */
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
				// If it's a regular GCM message, do some work.
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {

				// This loop represents the service doing some work.
				for (int i = 0; i < 3; i++) {
					// Logs "/5" although the loop runs only three times.
					Log.i(TAG, "Working... " + (i + 1) + "/5 @ "
							+ SystemClock.elapsedRealtime());
				}
				Log.i(TAG, "Completed work @ " + SystemClock.elapsedRealtime());

				// Post notification of received message.
				Log.i(TAG, "Received: " + extras.toString() + " "
						+ extras.get(Config.MESSAGE_KEY));
				
				// Reloads app settings on every regular push before the notification is shown.
				new ProfilUtils(getApplicationContext()).getAppSetting();

				// A missing "message" extra shows as the text "null".
				sendNotification(extras.get(Config.MESSAGE_KEY) + "");
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg) {
		Log.d(TAG, "Preparing to send notification...: " + msg);
		// Static counter increments before use, so the first id is 2 and each message gets its own
		// notification instead of replacing the last.
		NOTIFICATION_ID++;
		System.out.println("GCM ID :"+NOTIFICATION_ID);
		mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Intent intent;

		ProfilUtils profil = new ProfilUtils(getApplicationContext());
		if (profil.isLogin()) {
			intent = new Intent(this, ActivityLanding.class);
		} else {
			intent = new Intent(this, ActivityLogin.class);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("message", msg);
		intent.putExtra("id", NOTIFICATION_ID+"");
		// A unique action keeps PendingIntents for different messages from being merged, since the
		// request code is always 0.
		intent.setAction(Long.toString(System.currentTimeMillis()));

		// FLAG_UPDATE_CURRENT puts this message's extras into the pending intent.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this)
				.setSmallIcon(R.drawable.ic_app_launcher)
				.setContentTitle("SCORE Notification")
				.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
				.setContentText(msg).setAutoCancel(true);
		
		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
	}
	
}
