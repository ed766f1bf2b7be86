/*
 * Two app-wide flags stored through SugarRecord.
 */
package com.galdador.score.POJO;

import com.orm.SugarRecord;

public class MyAppSettings extends SugarRecord<MyAppSettings> {


	public boolean firsttime;
	public boolean displaynotification;

	public MyAppSettings() {

	}

	public MyAppSettings(boolean firsttime, boolean displaynotification) {

		this.firsttime = firsttime;
		this.displaynotification = displaynotification;
	}

	/**
	 * Sets both flags to true, as the two-argument constructor given (true, true) would; the
	 * no-argument constructor leaves both false.
	 */
	public void init(){
		firsttime = true;
		displaynotification = true;
	}


}
