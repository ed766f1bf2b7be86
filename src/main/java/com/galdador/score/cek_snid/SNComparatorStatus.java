/*
 * Orders upload records by status code, then by saved_at, earliest first.
 */
package com.galdador.score.cek_snid;

import com.galdador.score.POJO.UploadSN;

import java.util.Comparator;

public class SNComparatorStatus implements Comparator<UploadSN> {

	@Override
	public int compare(UploadSN sn1, UploadSN sn2) {
		int result;
		// The codes are single digits, so string order matches numeric order and "0" sorts before
		// "1".
		result = sn1.status.compareTo(sn2.status);
		
		java.sql.Date date1 = new java.sql.Date(sn1.saved_at);
		java.sql.Date date2 = new java.sql.Date(sn2.saved_at);
		
		if (result == 0) {
			result = date1.compareTo(date2);
		}
		
		return result;		
	}
	
}
