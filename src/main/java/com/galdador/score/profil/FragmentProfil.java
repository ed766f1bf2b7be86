/*
 * Shows the profile: the user name and the two shop fields come straight from preferences, and the
 * role and partner name come from the login data ProfilUtils keeps. The host activity, cast to
 * OnFragmentChangeListener in onAttach, receives the header view that setActionBar builds when
 * BaseFragment calls it.
 */
package com.galdador.score.profil;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galdador.score.POJO.Login;
import com.galdador.score.R;
import com.yk.common.BaseFragment;
import com.yk.common.FormUtils;
import com.yk.common.OnFragmentChangeListener;
import com.yk.common.ProfilUtils;

/**
 * The profile screen: the user and shop data kept at login.
 */
public class FragmentProfil extends BaseFragment {

	OnFragmentChangeListener listener;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must implement OnFragmentChangeListener, or this cast throws ClassCastException
		// when the fragment attaches.
		listener = (OnFragmentChangeListener) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_profil, null);
		// The login gives the role and, from the first entry of partnerAccess only, the partner
		// name.
		Login login = new ProfilUtils(getActivity()).getLoginData();
		((TextView) v.findViewById(R.id.profil_user_name)).setText(pref.getPref("com.galdador.score.apppreferences.username"));
		((TextView) v.findViewById(R.id.profil_user_type)).setText(login.userRole);
		((TextView) v.findViewById(R.id.profil_partner)).setText(login.partnerAccess.get(0).partner_nama);
		((TextView) v.findViewById(R.id.profil_shop_sp)).setText(pref.getPref("com.galdador.score.apppreferences.SHOP_SP"));
		((TextView) v.findViewById(R.id.profil_shop_desc)).setText(pref.getPref("com.galdador.score.apppreferences.SHOP_DESC"));
		return v;
	}

	@Override
	public void setActionBar() {
		View actionBarLayout = inflater.inflate(R.layout.header, null);
		TextView title = (TextView) actionBarLayout.findViewById(R.id.page_title);
		title.setText(FormUtils.getTitle("Profil"));
		listener.setActionBar(actionBarLayout);
	}
}
