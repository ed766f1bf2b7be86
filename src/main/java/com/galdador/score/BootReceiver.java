/*
 * Handles each broadcast it receives by running RegisterActivity's registration and then
 * scheduling the daily wakeful alarms. The two steps have separate try blocks, so a failed
 * registration still schedules the alarms.
 */
package com.galdador.score;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.commonsware.cwac.wakeful.WakefulIntentService;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		try {
			RegisterActivity register = new RegisterActivity(context);
			register.registerIfNeeded();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			// With force set to true, the library reschedules the alarms even if they look already
			// set.
			WakefulIntentService.scheduleAlarms(new DailyListener(), context, true);
		} catch (Exception e) {
		}

	}
}
