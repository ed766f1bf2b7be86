/*
 * Base for the app's fragment hosts: onCreate sets up the preferences and the support fragment
 * manager that replaceFragment and back use, so subclasses must call super.onCreate before either.
 * Exit goes through SplashActivity, and logout only clears the kept session.
 */
package com.yk.common;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.galdador.score.SplashActivity;

public class BaseActivity extends FragmentActivity {
	protected AppPreferences pref;
	protected FragmentManager fm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = new AppPreferences(this);
		fm = getSupportFragmentManager();
	}

	/**
	 * replace drops whatever fragment was in container; with addToBackStack the change is saved
	 * unnamed, so back can undo it.
	 */
	public void replaceFragment(int container, Fragment fragment, boolean addToBackStack) {
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(container, fragment);
		if (addToBackStack)
			ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * Pops the back stack; false when there is no screen under the current one.
	 */
	public boolean back(int container) {
		// With one entry or none, nothing is popped, so the first stacked screen stays shown.
		if (fm.getBackStackEntryCount() <= 1)
			return false;
		fm.popBackStack();
		return true;
	}

	/**
	 * "Ya" closes the app through SplashActivity's "exit" extra.
	 */
	public void displayExitDialog() {
		new AlertDialog.Builder(this).setMessage("Keluar dari aplikasi?")
				.setPositiveButton("Ya", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(BaseActivity.this, SplashActivity.class);
						// CLEAR_TOP finishes every screen stacked above an existing SplashActivity
						// before it gets the exit extra.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.putExtra("exit", true);
						startActivity(intent);
					}
				}).setNegativeButton("Tidak", null).show();
	}

	public void showNetworkErrorDialog(Handler handler) {
		FormUtils.showNetworkErrorDialog(this, handler);
	}

	/**
	 * Forgets the login; the caller opens the next screen.
	 */
	public void logout() {
		new ProfilUtils(this).doLogout();
	}
}
