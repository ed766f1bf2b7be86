package com.yk.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value is kept as text, so any getter reads back what any savePref stored.
 */
public class AppPreferences {
	SharedPreferences prefs;

	public AppPreferences(Context context) {
		prefs = context.getSharedPreferences("com.galdador.score.apppreferences", Context.MODE_PRIVATE);
	}

	/**
	 * "" when the key is unset.
	 */
	public String getPref(String key) {
		return prefs.getString(key, "");
	}

	/**
	 * This returns the stored text as it is; getPrefInt is the one that parses.
	 */
	public String getIntPref(String key) {
		return getPref(key);
	}

	/**
	 * 0 when the key is unset or not a number.
	 */
	public int getPrefInt(String key) {
		// The long is narrowed, so values outside the int range wrap, e.g. 4294967297 gives 1.
		return (int) getPrefLong(key);
	}

	public long getPrefLong(String key) {
		try {
			return Long.parseLong(getPref(key));
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public void savePref(String key, String value) {
		// commit() writes synchronously, so the value is stored when this returns.
		prefs.edit().putString(key, value).commit();
	}

	public void savePref(String key, long value) {
		savePref(key, "" + value);
	}
}
