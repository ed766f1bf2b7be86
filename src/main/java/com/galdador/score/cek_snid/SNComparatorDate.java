/*
 * Orders upload records by saved_at, earliest first.
 */
package com.galdador.score.cek_snid;

import android.annotation.SuppressLint;

import com.galdador.score.POJO.UploadSN;

import java.util.Comparator;

public class SNComparatorDate implements Comparator<UploadSN> {

	/**
	 * Long.compare needs API 19, which is why the lint check is suppressed.
	 */
	@SuppressLint("NewApi")
	@Override
	public int compare(UploadSN sn1, UploadSN sn2) {
		return Long.compare(sn1.saved_at, sn2.saved_at);
	}
	
}
