// Stand-in for AlarmReceiver of the CWAC-Wakeful library (com.commonsware.cwac.wakeful): the alarm set
// by WakefulIntentService.scheduleAlarms comes here and goes to its listener's sendWakefulWork.
package com.commonsware.cwac.wakeful;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WakefulIntentService.saveLastAlarm(context);
		try {
			String name = intent.getStringExtra(WakefulIntentService.EXTRA_LISTENER);
			WakefulIntentService.AlarmListener listener = (WakefulIntentService.AlarmListener) Class
					.forName(name).newInstance();
			listener.sendWakefulWork(context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
