package com.galdador.score;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.SystemClock;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class DailyListener implements WakefulIntentService.AlarmListener {

	/**
	 * Sets the daily repeating alarm on the given PendingIntent, first a minute from now.
	 */
	@Override
	public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {
		mgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 60000,
				AlarmManager.INTERVAL_DAY, pi);
	}

	@Override
	public void sendWakefulWork(Context context) {
		WakefulIntentService.sendWakefulWork(context, BackgroundService.class);
	}
	
	@Override
	public long getMaxAge() {
		// one day plus one minute
		return (1000L * (60 * 60 * 24 + 60));
	}

}
