/*
 * Sends each push broadcast on to GCMNotificationIntentService in this package, started through
 * startWakefulService.
 */
package com.galdador.score;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each push intent to GCMNotificationIntentService under a wake lock.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// setComponent changes and returns the same intent, so its extras reach the service as
		// they arrived.
		ComponentName comp = new ComponentName(context.getPackageName(),
				GCMNotificationIntentService.class.getName());
		startWakefulService(context, intent.setComponent(comp));
	}
}
