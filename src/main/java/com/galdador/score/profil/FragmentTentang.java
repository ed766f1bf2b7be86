/*
 * Shows the about screen, whose version line is "Versi " followed by the APP_VERSION preference.
 * It hands its header, titled "Tentang" in bold, to the host activity.
 */
package com.galdador.score.profil;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.score.R;
import com.yk.common.BaseFragment;
import com.yk.common.FormUtils;
import com.yk.common.OnFragmentChangeListener;

/**
 * The about screen: the app version kept under APP_VERSION.
 */
public class FragmentTentang extends BaseFragment {

	OnFragmentChangeListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// setActionBar runs after attach, from BaseFragment.onActivityCreated, so listener is
		// already set when the header is handed over.
		listener = (OnFragmentChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the fragment's container adds the returned view.
		View v = inflater.inflate(R.layout.fragment_tentang, null);
		((TextView) v.findViewById(R.id.app_version)).setText("Versi " + pref.getPref("com.galdador.score.apppreferences.APP_VERSION"));
		return v;
	}

	@Override
	public void setActionBar() {
		View actionBarLayout = inflater.inflate(R.layout.header, null);
		TextView title = (TextView) actionBarLayout.findViewById(R.id.page_title);
		title.setText(FormUtils.getTitle("Tentang"));
		listener.setActionBar(actionBarLayout);
	}
}
