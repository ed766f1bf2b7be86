// Stand-in for WakefulIntentService of the CWAC-Wakeful library (com.commonsware.cwac.wakeful), which no
// registry serves: only the members the app calls.
package com.commonsware.cwac.wakeful;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.PowerManager;

/**
 * Runs doWakefulWork under a partial wake lock and sets a listener's alarm through AlarmReceiver,
 * keeping the last alarm time in preferences.
 */
public abstract class WakefulIntentService extends IntentService {

	static final String NAME = "com.commonsware.cwac.wakeful.WakefulIntentService";
	static final String LAST_ALARM = "lastAlarm";
	static final String EXTRA_LISTENER = "listener";

	public interface AlarmListener {
		void scheduleAlarms(AlarmManager mgr, PendingIntent pi, Context ctxt);

		void sendWakefulWork(Context ctxt);

		long getMaxAge();
	}

	public WakefulIntentService(String name) {
		super(name);
	}

	public abstract void doWakefulWork(Intent intent);

	/**
	 * Sets the listener's alarm when forced or when no alarm was set or fired within its max age.
	 */
	public static void scheduleAlarms(AlarmListener listener, Context ctxt, boolean force) {
		SharedPreferences prefs = ctxt.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		long lastAlarm = prefs.getLong(LAST_ALARM, 0);
		if(force || System.currentTimeMillis() - lastAlarm > listener.getMaxAge()){
			AlarmManager mgr = (AlarmManager) ctxt.getSystemService(Context.ALARM_SERVICE);
			Intent i = new Intent(ctxt, AlarmReceiver.class);
			i.putExtra(EXTRA_LISTENER, listener.getClass().getName());
			PendingIntent pi = PendingIntent.getBroadcast(ctxt, 0, i, PendingIntent.FLAG_UPDATE_CURRENT);
			listener.scheduleAlarms(mgr, pi, ctxt);
			saveLastAlarm(ctxt);
		}
	}

	static void saveLastAlarm(Context ctxt) {
		ctxt.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putLong(LAST_ALARM, System.currentTimeMillis()).commit();
	}

	/**
	 * The CWAC library takes a wake lock here before starting the service; this stub only starts
	 * it.
	 */
	public static void sendWakefulWork(Context ctxt, Class<?> clsService) {
		ctxt.startService(new Intent(ctxt, clsService));
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
		PowerManager.WakeLock lock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, NAME);
		lock.acquire();
		try {
			doWakefulWork(intent);
		} finally {
			lock.release();
		}
	}
}
