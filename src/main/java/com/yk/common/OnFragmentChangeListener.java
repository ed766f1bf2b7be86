package com.yk.common;

import android.support.v4.app.Fragment;
import android.view.View;

/**
 * Implemented by the host activities: screen changes, the header view and the session end go
 * through it.
 */
public interface OnFragmentChangeListener {
	void doFragmentChange(Fragment f, boolean history, String title);

	void setActionBar(View v);

	/**
	 * BaseFragment calls this when the access token request returns 401.
	 */
	void doLogout();
}
