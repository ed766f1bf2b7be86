/*
 * Posts a notification saying whether an SN was validated or is not valid; tapping it opens the
 * landing screen.
 */
package com.yk.common;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.galdador.score.R;
import com.galdador.score.root.ActivityLanding;

public class NotificationUtils {

	/**
	 * type 3: the SN was validated, 4: the SN is not valid. One notification per SN; it opens
	 * the landing screen.
	 */
	public static void makeNotif(Context context, int type, String serialNumber) {
		// Any type other than 3 gets the "tidak valid" text.
		String msg = "SN " + serialNumber + (type == 3 ? " sudah divalidasi" : " tidak valid");
		Intent intent = new Intent(context, ActivityLanding.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every one of these notifications share one
		// PendingIntent to the landing screen.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The notification is posted with the SN's hash as its id, so a newer one for the same SN
		// replaces the older one.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.ic_app_launcher)
				.setContentTitle("SCORE Notification")
				.setContentText(msg).setAutoCancel(true)
				.setContentIntent(contentIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(serialNumber.hashCode(), builder.build());
	}
}
