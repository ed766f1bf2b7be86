/*
 * Change-password form. isValid checks the three fields in order, and doSave posts them with the
 * stored username to the ChangePassword endpoint. Every outcome is shown in an OK dialog.
 * setActionBar builds a titled header and hands it to the host through the listener that onAttach
 * requires.
 */
package com.galdador.score.profil;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.galdador.score.POJO.Sales;
import com.galdador.score.R;
import com.galdador.score.REST.ScoreRestClient;
import com.galdador.score.parser.ParserStatus;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yk.common.BaseFragment;
import com.yk.common.Config;
import com.yk.common.FormUtils;
import com.yk.common.OnFragmentChangeListener;
import com.yk.common.ProfilUtils;

import org.apache.http.Header;

public class FragmentPassword extends BaseFragment implements Config , View.OnClickListener{
	
	OnFragmentChangeListener listener;

	EditText oldPass;
	EditText newPass;
	EditText retypeNewPass;
	TextView lblRekening, lblNamaBank, lblNamaNasabah, lastUpdate;
	
	Sales sales;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.fragment_password, null);
		
		oldPass = (EditText)v.findViewById(R.id.old_pass);
		newPass = (EditText)v.findViewById(R.id.new_pass);
		retypeNewPass = (EditText)v.findViewById(R.id.retype_pass);
		lblRekening = (TextView)v.findViewById(R.id.label_rekening);
		lblNamaBank = (TextView)v.findViewById(R.id.label_nama_bank);
		lblNamaNasabah = (TextView)v.findViewById(R.id.label_nama_nasabah);
		lastUpdate = (TextView)v.findViewById(R.id.last_update);
		
		v.findViewById(R.id.save).setOnClickListener(this);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if (!(activity instanceof OnFragmentChangeListener)) {
			throw new ClassCastException(activity.toString()
					+ " must implemenet OnFragmentChange");
		}
		listener = (OnFragmentChangeListener) activity;
	}
	
	@Override
	public void setActionBar() {
		View actionBarLayout = inflater.inflate(R.layout.header, null);
		
		ImageView menuLeft = (ImageView) actionBarLayout.findViewById(R.id.menu);
		
		TextView title = (TextView) actionBarLayout.findViewById(R.id.page_title);
		title.setText(FormUtils.getTitle("UBAH Password"));

		
		// The header becomes visible only once the host activity receives it through this listener
		// call.
		listener.setActionBar(actionBarLayout);
	}
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		
		case R.id.save:
			// No request is sent unless every field passes isValid.
			if (isValid()){
				doSave();
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Filled by isValid and read by doSave in the same click, so the request carries exactly the
	 * text that was validated.
	 */
	String str_old_pass, str_new_pass, str_retype;
	private boolean isValid() {
		boolean result = false;
		str_new_pass = newPass.getText().toString();
		str_retype = retypeNewPass.getText().toString();
		str_old_pass = oldPass.getText().toString();
		// Checks run in order and only the first failure is shown. For example, all three fields
		// filled with new "abc" and retype "abd" gives the mismatch dialog. The comparison is
		// exact and case-sensitive.
		if (TextUtils.isEmpty(str_old_pass)) {
			FormUtils.simpleOkDialog(getActivity(),
					"Harap isi password lama anda");
		} else if (TextUtils.isEmpty(str_new_pass)) {
			FormUtils.simpleOkDialog(getActivity(),
					"Harap isi password baru anda");
		} else if (TextUtils.isEmpty(str_retype)) {
			FormUtils.simpleOkDialog(getActivity(),
					"Harap konfirmasi password baru anda");
		} else if (!str_new_pass.equals(str_retype)) {
			FormUtils.simpleOkDialog(getActivity(),
					"Password baru anda tidak sama");
		} else {
			result = true;
		}
		return result;
	}

	private void doSave(){
		
		ProfilUtils p = new ProfilUtils(getActivity());
		p.getAccessToken();
		
		RequestParams params = new RequestParams();
		// The userId parameter is the username that FragmentLogin saved after a successful login.
		params.add("userId", pref.getPref("com.galdador.score.apppreferences.username"));
		params.add("oldPassword", str_old_pass);
		params.add("newPassword", str_new_pass);
		params.add("retypeNewPassword", str_retype);
		
		ScoreRestClient.post("ChangePassword", params, new AsyncHttpResponseHandler(){
			
			@Override
			public void onStart() {
				super.onStart();
				
				loadingInternetDialog.show();
			}
			
			@Override
			public void onFinish() {
				loadingInternetDialog.dismiss();
			}
			
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] response) {
				loadingInternetDialog.dismiss();
					// The body is parsed as a status wrapper. Only "SUCCESS", matched
					// case-sensitively, counts as done; any other status shows the server's
					// errorMessage.
					ParserStatus.Wrapper status = new ParserStatus(new String(response)).getData();
					
					if ("SUCCESS".equals(status.Status)) {
						FormUtils.simpleOkDialog(getActivity(), "Password sudah diubah");
					}
					else{
						FormUtils.simpleOkDialog(getActivity(), status.errorMessage);
						
					}
				
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] errorResponse, Throwable e) {
				
				// Every failure, including an error status with a body, shows the same connection
				// message.
				FormUtils.simpleOkDialog(getActivity(), "Password gagal diubah, cek koneksi internet Anda");
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}
	
}
