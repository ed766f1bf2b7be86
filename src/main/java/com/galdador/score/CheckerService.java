/*
 * A started service whose only work is scheduling the daily wakeful alarms in onCreate. It passes
 * force false, so the library may skip scheduling when the alarms are already set. Binding returns
 * null.
 */
package com.galdador.score;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.commonsware.cwac.wakeful.WakefulIntentService;
import com.yk.common.Tracer;

public class CheckerService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onDestroy() {
		Tracer.d( "I'm destroyed" );
		super.onDestroy();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		Tracer.d( "I'mcreated" );
		try {
			WakefulIntentService.scheduleAlarms(new DailyListener(), this, false);
			
		} catch (Exception e) {
		}
	}
}
