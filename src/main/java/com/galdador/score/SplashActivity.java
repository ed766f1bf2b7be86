/*
 * Start screen that decides where the app goes first. When started with the "exit" extra it
 * finishes at once. Otherwise it starts CheckerService and shows any stored "error" text in a
 * dialog; both dialog buttons clear the error and then call chooseLanding. A logged-in user gets
 * an OAuth client registered if none is stored, then the landing screen after a delay. Anyone else
 * is sent to login.
 */
package com.galdador.score;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.galdador.score.POJO.Login;
import com.galdador.score.POJO.OauthClient;
import com.galdador.score.REST.CMSRestClient;
import com.galdador.score.parser.ParserOauthClient;
import com.galdador.score.profil.ActivityLogin;
import com.galdador.score.root.ActivityLanding;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.yk.common.BaseActivity;
import com.yk.common.FormUtils;
import com.yk.common.ProfilUtils;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		try {
			// With no extras, getExtras returns null and the caught exception is treated as no
			// exit flag.
			if(getIntent().getExtras().getBoolean("exit", false)) {
				finish();
				moveTaskToBack(true);
				return;
			}
		} catch (Exception e) {
		}
		startService(new Intent(this, CheckerService.class));
		
		// pref comes from BaseActivity. A non-empty "error" value is the stored error text shown
		// below.
		if(TextUtils.isEmpty(pref.getPref("error"))){
			chooseLanding();
		}else{
			Log.e("error", pref.getPref("error"));
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.setTitle("Oops");
			alertDialog.setMessage(pref.getPref("error"));
			alertDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Close", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The error is cleared before moving on, so the dialog does not come back on
					// the next launch.
					pref.savePref("error", "");
					dialog.dismiss();
					chooseLanding();
				}
			});
			alertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Send", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					Intent sendIntent = new Intent();
					sendIntent.setAction(Intent.ACTION_SEND);
					sendIntent.putExtra(Intent.EXTRA_TEXT, pref.getPref("error"));
					sendIntent.setType("text/plain");
					// The text goes to any app that handles ACTION_SEND for plain text.
					startActivity(sendIntent);
					pref.savePref("error", "");
					dialog.dismiss();
					chooseLanding();
				}
			});
			alertDialog.show();
		}
		
	};
	
	void chooseLanding(){
		ProfilUtils profil = new ProfilUtils(getApplicationContext());
		if (profil.isLogin()) {
			// The splash layout is set only on the logged-in path; the login path starts
			// ActivityLogin without it.
			setContentView(R.layout.activity_splash);
			OauthClient oauth = null;
			try {
				new ProfilUtils(this);
				oauth = ProfilUtils.getOauthClient();
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// register an oauth client first if none is stored
			if(oauth == null){
				doRegisOauthClient();
			}else{
				goToLanding();
			}
		} else {
			Intent intent = new Intent(getApplicationContext(),
					ActivityLogin.class);
			startActivity(intent);
		}
	}

	// Holds the step to the landing screen, dropped when the splash screen is destroyed first.
	Handler handlerLanding = new Handler();

	private void goToLanding() {
		// The landing screen opens 2000 ms later unless onDestroy removes the callback first.
		handlerLanding.postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(getApplicationContext(),
						ActivityLanding.class);
				startActivity(intent);
			}
		}, 2000);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// getBooleanExtra returns the default when there are no extras, so no null check is
			// needed here.
			if(getIntent().getBooleanExtra("exit", false)) {
				finish();
				moveTaskToBack(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending landing step so ActivityLanding does not open after the splash screen is
		// gone.
		handlerLanding.removeCallbacksAndMessages(null);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		try {
			Log.i("sale", "new intent");
			if(intent.getExtras().getBoolean("exit", false)) {
				finish();
				moveTaskToBack(true);
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Registers an OAuth client for the first partner, using its name as first_name and an empty
	 * last_name. On success it stores the client and opens the landing screen.
	 */
	void doRegisOauthClient(){

		new ProfilUtils(this);
		final Login login = ProfilUtils.getLoginData();
		
		RequestParams params = new RequestParams();
		params.add("user_id", login.partnerAccess.get(0).partner_id);
		params.add("first_name", login.partnerAccess.get(0).partner_nama);
		params.add("last_name", "");

		CMSRestClient.post("api/oauth/create-one-oauth-client", params,
				new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				// Only 200 is handled; any other success code leaves the splash screen as it is.
				if (statusCode == HttpStatus.SC_OK) {
					ParserOauthClient parser = new ParserOauthClient(
							new String(responseBody));
					OauthClient oauth = parser.getData();
					// Any status other than "success" shows a toast and stays on the splash screen
					// with no retry.
					if ("success".equals(oauth.status)) {
						new ProfilUtils(getApplicationContext());
						ProfilUtils.saveOauthClient(oauth);
						goToLanding();
					}else{
						FormUtils.simpleToast(SplashActivity.this, "Error getting token");						  
					}
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				
				// A message with what 1 repeats the registration; any other value does nothing.
				Handler h = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						super.handleMessage(msg);
						switch (msg.what) {
						case 1:
							doRegisOauthClient();
							break;
						default:
							break;
						}
					}
				};
				// The retry happens only if the dialog sends what 1 to h.
				showNetworkErrorDialog(h);
			}
		});
	}
}
