/*
 * Covers the login screen. A right password stores login data and shop preferences and schedules a
 * daily alarm. Empty fields and a wrong password are refused with toasts. A session already open
 * on another device brings a warning before landing opens, and the register button opens a web
 * page. submit builds a fresh ActivityLogin through setup, fills both fields and clicks submit,
 * then returns the activity so tests can see what it started.
 */
package com.galdador.score;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galdador.score.profil.ActivityLogin;
import com.galdador.score.root.ActivityLanding;
import com.yk.common.AppPreferences;
import com.yk.common.ProfilUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LoginTest extends AppTestBase {

	static final String PREFS = "com.galdador.score.apppreferences.";

	ActivityLogin submit(String user, String password) {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.txt_name)).setText(user);
		((EditText) login.findViewById(R.id.txt_pass)).setText(password);
		login.findViewById(R.id.btn_submit).performClick();
		return login;
	}

	@Test
	public void rightPasswordKeepsLoginAndOpensLanding() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		new ProfilUtils(landing);
		// Login data, the OAuth client and the access token are all read back through ProfilUtils
		// statics after it is built with the activity.
		assertEquals("P001", ProfilUtils.getLoginData().partnerAccess.get(0).partner_id);
		assertEquals("budi@partnerportal.example", ProfilUtils.getOauthClient().data.user.username);
		assertNotNull(ProfilUtils.getAccessToken().access_token);
		final AppPreferences pref = new AppPreferences(landing);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Shop preferences arrive after landing opens, so they are awaited rather than
				// read at once.
				return "Notebook".equals(pref.getPref(PREFS + "SHOP_SP"));
			}
		}, 10000));
		assertEquals("Toko komputer dan aksesoris", pref.getPref(PREFS + "SHOP_DESC"));
		AlarmManager alarms = (AlarmManager) landing.getSystemService(Context.ALARM_SERVICE);
		List<ShadowAlarmManager.ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		// Exactly one repeating alarm must be scheduled, with an interval of one day.
		assertEquals(1, scheduled.size());
		assertEquals(AlarmManager.INTERVAL_DAY, scheduled.get(0).getIntervalMs());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreRefused() throws Exception {
		// The name is checked before the password, so the first toast names the user field;
		// filling only the name then brings the password message.
		ActivityLogin login = submit("", "");
		assertEquals("Harap isi nama pengguna", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.txt_name)).setText("budi");
		login.findViewById(R.id.btn_submit).performClick();
		assertEquals("Harap isi kata sandi", ShadowToast.getTextOfLatestToast());

		login = submit("budi", "salah");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "ID Pengguna dan kata sandi tidak valid".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));
		// The settle after the toast gives any late activity start time to happen, so the null
		// check below would catch it.
		settle(500);
		assertNull(shadowOf(login).getNextStartedActivity());
		new ProfilUtils(login);
		assertTrue(!ProfilUtils.isLogin());
	}

	@Test
	public void sessionOnAnotherDeviceWarnsFirst() throws Exception {
		// Logs in first with another device id, posting straight to the stub server, so the app's
		// own login meets an existing session.
		assertTrue(httpPost("/ScoreWebService/api/CheckLogin", "userName=budi&password=budi123&deviceID=other-device")
				.contains("SUCCESS"));
		ActivityLogin login = submit("budi", "budi123");
		final String warning = "Anda sudah pernah login di perangkat berbeda";
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return dialogsWith(warning).size() == 1;
			}
		}, 10000));
		// No activity starts until the warning is confirmed; the positive button then opens the
		// landing screen.
		assertNull(shadowOf(login).getNextStartedActivity());
		AlertDialog dialog = dialogsWith(warning).get(0);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(ActivityLanding.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void registerOpensRegistrationPage() throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		login.findViewById(R.id.btn_regis).performClick();
		Intent page = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, page.getAction());
		assertTrue(page.getDataString().endsWith("/register"));
	}
}
