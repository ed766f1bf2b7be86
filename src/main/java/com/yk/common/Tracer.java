/*
 * Writes debug log lines under the app's tag or a given one.
 */
package com.yk.common;

import android.util.Log;

public class Tracer {
	static final String TAG = "com.galdador.score";

	public static void d(String msg) {
		// "" + msg logs null as the text "null".
		Log.d(TAG, "" + msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, "" + msg);
	}
}
