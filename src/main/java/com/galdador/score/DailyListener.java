package com.galdador.score;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class DailyListener implements WakefulIntentService.AlarmListener {

	/**
	 * Left empty, so this listener itself sets no alarm.
	 */
	@Override
	public void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context context) {
	}

	@Override
	public void sendWakefulWork(Context context) {
	}
	
	@Override
	public long getMaxAge() {
		// one day plus one minute
		return (1000L * (60 * 60 * 24 + 60));
	}

}
