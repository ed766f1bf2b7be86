package com.galdador.score;

import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.SyncHttpClient;
import com.yk.common.AppPreferences;
import com.yk.common.Tracer;

import org.apache.http.Header;

/**
 * Registers the device for push and hands the id to the push-registration server; not an Activity.
 */
public class RegisterActivity {

	static final String REG_ID = "com.galdador.score.apppreferences.REG_ID";
	Context context;
	AppPreferences pref;

	public RegisterActivity(Context context) {
		this.context = context;
		pref = new AppPreferences(context);
	}

	/**
	 * Registers off the main thread when no id is kept yet, keeps the id and sends it to
	 * Config.APP_SERVER_URL.
	 */
	public void registerIfNeeded() {
		// Any kept id skips registration, so the server is sent the id only from the first
		// successful registration.
		if (getRegistrationId().length() > 0) {
			return;
		}
		// register() blocks, so it runs on its own thread. If it throws, the error is printed and
		// nothing is kept.
		new Thread(new Runnable() {
			public void run() {
				try {
					String regId = GoogleCloudMessaging.getInstance(context).register(Config.GOOGLE_PROJECT_ID);
					// The id is kept before the post. A failed post is not repeated, because later
					// calls return at the length check.
					pref.savePref(REG_ID, regId);
					RequestParams params = new RequestParams();
					params.add("regId", regId);
					// SyncHttpClient answers on this same thread, which is already off the main
					// thread.
					new SyncHttpClient().post(Config.APP_SERVER_URL, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
							Tracer.d("Push id shared");
						}

						@Override
						public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
							Tracer.d("Push id not shared");
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * The kept push id, "" when none.
	 */
	public String getRegistrationId() {
		return pref.getPref(REG_ID);
	}

	/**
	 * The id the login sends as deviceID: the push id, or the device's own id until one is kept.
	 */
	public String getDeviceId() {
		// ANDROID_ID is used only while no push id is kept, so the value returned changes once
		// registration finishes.
		String regId = getRegistrationId();
		return regId.length() > 0 ? regId : Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ANDROID_ID);
	}
}
