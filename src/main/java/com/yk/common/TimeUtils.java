package com.yk.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The timeStampTo* methods take a millisecond time stamp as text; text that is not a number is
 * returned as it is.
 */
public class TimeUtils {

	static String format(String timeStamp, String pattern) {
		try {
			// A new formatter is made on every call because SimpleDateFormat is not thread-safe.
			// It uses the device's default time zone and locale.
			return new SimpleDateFormat(pattern).format(new Date(Long.parseLong(timeStamp)));
		} catch (NumberFormatException e) {
			return timeStamp;
		}
	}

	public static String timeStampToYYYYMMDD(String timeStamp) {
		return format(timeStamp, "yyyyMMdd");
	}

	public static String timeStampToMMDDYY(String timeStamp) {
		return format(timeStamp, "MM/dd/yy");
	}

	public static String timeStampToDDMMYY(String timeStamp) {
		return format(timeStamp, "dd/MM/yy");
	}

	public static String timeStampToDDMMMYYY(String timeStamp) {
		return format(timeStamp, "dd MMM yyyy");
	}

	public static String csvTimeStampToDDMMMYYY(String timeStamp) {
		return format(timeStamp, "dd-MMM-yyyy");
	}

	/**
	 * The drawer's last-sync line.
	 */
	public static String getSyncDate(long time) {
		// A time of 0 means never synced and shows "-".
		return "Sinkronisasi terakhir: " + (time == 0 ? "-" : format("" + time, "dd MMM yyyy HH:mm"));
	}

	/**
	 * Reads the salesperson entry_date ("yyyy-MM-dd HH:mm:ss"); null when it cannot.
	 */
	public static Date strToDate(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date);
		} catch (ParseException e) {
			return null;
		}
	}

	public static String dateToStrLong(Date date) {
		return date == null ? "" : new SimpleDateFormat("dd MMMM yyyy HH:mm").format(date);
	}

	/**
	 * The whole days from now to expiry, e.g. "12 hari".
	 */
	public static String strTimeDiff(Date now, Date expiry) {
		// Integer division drops part days: 36 hours gives "1 hari", and a past expiry gives a
		// negative count.
		return (expiry.getTime() - now.getTime()) / (24 * 60 * 60 * 1000L) + " hari";
	}
}
