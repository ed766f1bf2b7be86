/*
 * Hosts the login screen: onCreate clears the fragment back stack and puts a FragmentLogin into
 * content_frame. onCreate, onResume and onNewIntent each pass the current intent to
 * displayPushNotif, which shows the intent's "message" extra in a dialog once per "id" extra. The
 * back key opens the exit dialog instead of its default action, and the three listener callbacks
 * do nothing.
 */
package com.galdador.score.profil;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.View;

import com.galdador.score.R;
import com.yk.common.BaseActivity;
import com.yk.common.FormUtils;
import com.yk.common.OnFragmentChangeListener;
import com.yk.common.Tracer;

import java.util.ArrayList;

public class ActivityLogin extends BaseActivity implements OnFragmentChangeListener {

	@Override
	public void doFragmentChange(Fragment f, boolean history,
			String title) {
		
	}

	@Override
	public void setActionBar(View v) {
		
	}

	@Override
	public void doLogout() {
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    boolean handled = false;
	    // Only the first back event (repeat count 0) opens the exit dialog and counts as handled;
	    // repeats of a held key and all other keys go to the default handling.
	    if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
	    	displayExitDialog();
	       handled = true;
	    } else {
	        handled = super.onKeyDown(keyCode, event); 
	    }
	    return handled;
	}
	
	@Override
    protected void onNewIntent(Intent intent) {
        Tracer.d("New Intent");
        super.onNewIntent(intent);
        // setIntent makes the following onResume read this intent as well; idNotif then stops the
        // same message from showing twice.
        setIntent(intent);
        displayPushNotif(intent);
    }
	
	
	@Override
	protected void onResume() {
		Tracer.d("On resume");
		super.onResume();
		displayPushNotif(getIntent());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Popping inclusively from null removes every back stack entry, so the login fragment
		// starts with an empty history.
		fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
		try {
			replaceFragment(R.id.content_frame, new FragmentLogin(), true);
			displayPushNotif(getIntent());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	// ids of push notifications already shown
	private ArrayList<String> idNotif = new ArrayList<String>();
	
	void displayPushNotif(Intent intent){
		try {
			// An intent with no extras makes getExtras() return null; the exception is caught at
			// the end and no dialog appears.
			Tracer.d("Notif "
					+ intent.getStringExtra("message") + " - " + intent.getExtras().getString("message"));
			
			String id = intent
					.getStringExtra("id");
			// An id is recorded only after its non-empty message has been shown, so an empty
			// message with a new id is looked at again later. A null id also matches, once one
			// id-less message has been shown.
			if (!idNotif.contains(id)) {
				
				String msg = intent.getStringExtra("message");
				Tracer.d("Display push notif"+msg);
				if (msg != null && msg.length() > 0) {
					FormUtils.simpleNotifDialog(this,
							msg);
					idNotif.add(id);
				}
				Tracer.d("Display ID :"+id);
			} else {
				Tracer.d("ID sama"+id);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
