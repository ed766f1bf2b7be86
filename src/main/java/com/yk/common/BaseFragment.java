/*
 * Base for the app's screens: onCreate builds the preferences, inflater, shared image loader and
 * two progress dialogs, then onActivityCreated calls the setActionBar hook that subclasses
 * override. Server calls are asynchronous and report through a Handler: getAccessToken sends
 * what=1 once a usable token is kept, and doUploadSN posts one SN record and sends back the HTTP
 * status. A failed token request opens a retry dialog that calls getAccessToken again.
 */
package com.yk.common;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;

import com.galdador.score.BackgroundService;
import com.galdador.score.POJO.AccessToken;
import com.galdador.score.POJO.OauthClient;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.POJO.UploadSNStatus;
import com.galdador.score.REST.CMSRestClient;
import com.galdador.score.REST.ScoreRestClient;
import com.galdador.score.parser.ParserAccessToken;
import com.galdador.score.parser.ParserUploadSNStatus;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class BaseFragment extends Fragment {
	protected AppPreferences pref;
	protected LayoutInflater inflater;
	protected ImageLoader imageLoader;
	protected ProgressDialog loadingDialog, loadingInternetDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		pref = new AppPreferences(getActivity());
		inflater = LayoutInflater.from(getActivity());
		imageLoader = ImageLoader.getInstance();
		// The loader is a process-wide singleton, so only the first fragment to find it
		// uninitialised sets it up.
		if (!imageLoader.isInited())
			imageLoader.init(ImageLoaderConfiguration.createDefault(getActivity().getApplicationContext()));
		// Both dialogs belong to this fragment's activity; loadingInternetDialog is the one the
		// HTTP callbacks show while a request runs.
		loadingDialog = new ProgressDialog(getActivity());
		loadingDialog.setMessage("Harap tunggu...");
		loadingInternetDialog = new ProgressDialog(getActivity());
		loadingInternetDialog.setMessage("Menghubungi server...");
	}

	/**
	 * Each screen shows its header here, once its view exists.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		setActionBar();
	}

	public void setActionBar() {
	}

	public void openUrl(String url) {
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	public void doShare(String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "Bagikan"));
	}

	/**
	 * An SNID of 11 digits or an SN of 22 letters and digits.
	 */
	public boolean isValidSN(String sn) {
		// e.g. "12345678901" passes as eleven digits and "ABCD1234EFGH5678IJKL90" as twenty-two
		// letters and digits; any other length, a space or null fails.
		return sn != null && (sn.matches("[0-9]{11}") || sn.matches("[A-Za-z0-9]{22}"));
	}

	public boolean isNetworkAvailable() {
		NetworkInfo info = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE))
				.getActiveNetworkInfo();
		// getActiveNetworkInfo gives null when no network is active, which counts as unavailable.
		return info != null && info.isConnected();
	}

	public void showNetworkErrorDialog(Handler handler) {
		FormUtils.showNetworkErrorDialog(getActivity(), handler);
	}

	public void clearProfilePhoto() {
		FormUtils.getFile("profile_photo.jpg").delete();
	}

	/**
	 * Sends what=1 once a valid access token is kept, fetching a new one with the kept oauth
	 * client when it is missing or expired; a refused client logs out (session timeout).
	 */
	public void getAccessToken(final Handler handler, final boolean showLoading) {
		// The constructor stores the application context that the static ProfilUtils calls read
		// preferences with, so it must run before them.
		new ProfilUtils(getActivity());
		AccessToken token = ProfilUtils.getAccessToken();
		// expires is an absolute time in milliseconds, set when the token was saved, so a kept
		// token is reused with no request until that moment.
		if (token != null && token.expires > System.currentTimeMillis()) {
			handler.sendEmptyMessage(1);
			return;
		}
		OauthClient oauthClient = ProfilUtils.getOauthClient();
		RequestParams params = new RequestParams();
		// The password grant reuses the client id, secret and user credentials kept at login.
		params.add("client_id", oauthClient.data.oauth_client.client_id);
		params.add("client_secret", oauthClient.data.oauth_client.client_secret);
		params.add("username", oauthClient.data.user.username);
		params.add("password", oauthClient.data.user.password);
		params.add("grant_type", "password");

		CMSRestClient.post("oauth/access_token", params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				// With showLoading false the request runs with no progress dialog; onFinish
				// dismisses it under the same flag.
				if (showLoading)
					loadingInternetDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (showLoading)
					loadingInternetDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] response) {
				try {
					AccessToken access = new ParserAccessToken(new String(response)).getData();
					// expires_in counts seconds; e.g. 3600 gives now plus 3,600,000 ms. The L
					// suffix makes the product a long, so large values cannot overflow int.
					access.expires = System.currentTimeMillis() + access.expires_in * 1000L;
					ProfilUtils.saveAccessToken(access);
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
				// The kept oauth client is refused: the session has timed out.
				if (statusCode == HttpStatus.SC_UNAUTHORIZED && getActivity() instanceof OnFragmentChangeListener) {
					((OnFragmentChangeListener) getActivity()).doLogout();
					return;
				}
				// Other failures, including no connection, ask to retry; "Coba lagi" repeats the
				// whole request with the same handler and flag.
				showNetworkErrorDialog(new Handler() {
					@Override
					public void handleMessage(Message msg) {
						getAccessToken(handler, showLoading);
					}
				});
			}
		});
	}

	public void doUploadSN(UploadSN sn, Handler handler) {
		doUploadSN(sn, handler, true);
	}

	/**
	 * Posts the body BackgroundService builds. The handler gets what = the HTTP status (0 when
	 * none) and, when the server refused the SN (201 or an error status), obj = its errorMessage;
	 * on 201 with SUCCESS the record is marked sent.
	 */
	public void doUploadSN(final UploadSN sn, final Handler handler, final boolean showLoading) {
		new ProfilUtils(getActivity());
		// The body is built from the record and the token kept in the login data.
		ScoreRestClient.post(getActivity(), "UploadSN",
				BackgroundService.uploadEntity(getActivity(), sn, ProfilUtils.getLoginData().token),
				new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (showLoading)
					loadingInternetDialog.show();
			}

			@Override
			public void onFinish() {
				super.onFinish();
				if (showLoading)
					loadingInternetDialog.dismiss();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// what starts as the HTTP status; e.g. 201 with SUCCESS reaches the handler as
				// what=201 with obj null, 201 with another status as what=201 with the server's
				// errorMessage, and any other success status as it is, with no obj.
				Message msg = handler.obtainMessage(statusCode);
				try {
					if (HttpStatus.SC_CREATED == statusCode) {
						UploadSNStatus status = new ParserUploadSNStatus(new String(responseBody)).getData();
						if (UploadSNStatus.SUCCESS.equals(status.uploadStatus)) {
							sn.status = UploadSN.STATUS_SENT;
							sn.sent_at = System.currentTimeMillis();
							sn.save();
						} else {
							msg.obj = status.errorMessage;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// An unreadable body or a failed save reports what=0 instead of the status.
					msg.what = 0;
				}
				handler.sendMessage(msg);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				Message msg = handler.obtainMessage(statusCode);
				try {
					// With no response the body is null and new String throws; the empty catch
					// still lets the message go out, with obj null.
					msg.obj = new ParserUploadSNStatus(new String(responseBody)).getData().errorMessage;
				} catch (Exception e) {
				}
				handler.sendMessage(msg);
			}
		});
	}
}
