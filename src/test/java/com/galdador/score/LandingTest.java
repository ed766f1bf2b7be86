/*
 * Checks the landing activity: the drawer header and menu navigation, back handling, the
 * serial-number status refresh and settings sync that follow login, and logout or session timeout.
 * Each test logs in through the shared base and then acts by view id. tap and pressBack settle for
 * a set time after the event, and shown idles the main looper before reading content_frame, so
 * assertions see the fragment that the event produced. Preference keys are built by putting PREFS
 * in front of the bare key name.
 */
package com.galdador.score;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.widget.TextView;

import com.galdador.score.POJO.UploadSN;
import com.galdador.score.cek_snid.FragmentCekSNID;
import com.galdador.score.profil.ActivityLogin;
import com.galdador.score.profil.FragmentPassword;
import com.galdador.score.profil.FragmentProfil;
import com.galdador.score.profil.FragmentTentang;
import com.galdador.score.rekening.FragmentRekening;
import com.galdador.score.report.FragmentReport;
import com.galdador.score.root.ActivityLanding;
import com.galdador.score.root.FragmentHome;
import com.yk.common.AppPreferences;
import com.yk.common.ProfilUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class LandingTest extends AppTestBase {

	static final String PREFS = "com.galdador.score.apppreferences.";

	Fragment shown(ActivityLanding landing) {
		shadowOf(Looper.getMainLooper()).idle();
		return landing.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	void tap(ActivityLanding landing, int id) throws Exception {
		landing.findViewById(id).performClick();
		settle(1000);
	}

	/**
	 * Calls onKeyDown directly with a back key-down event, so the activity's own key handling
	 * decides where back leads.
	 */
	void pressBack(ActivityLanding landing) throws Exception {
		landing.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		settle(500);
	}

	@Test
	public void drawerShowsUserAndEachMenuOpensItsScreen() throws Exception {
		// A fixed millis value is stored before login, so the drawer's last-sync line can be
		// compared with the same SimpleDateFormat pattern in the default time zone.
		long synced = 1795000000000L;
		new AppPreferences(RuntimeEnvironment.getApplication()).savePref(PREFS + "last_sync", synced);
		ActivityLanding landing = login("budi", "budi123");
		assertEquals("Toko Maju Jaya", ((TextView) landing.findViewById(R.id.user_name)).getText().toString());
		assertEquals("budi", ((TextView) landing.findViewById(R.id.user_type)).getText().toString());
		assertEquals("Sinkronisasi terakhir: " + new SimpleDateFormat("dd MMM yyyy HH:mm").format(new Date(synced)),
				((TextView) landing.findViewById(R.id.last_sync)).getText().toString());
		assertTrue(shown(landing) instanceof FragmentHome);

		// items and screens are parallel arrays: tapping items[i] must show screens[i]. user_id
		// opens the password screen, menu_settings opens the about screen, and menu_home comes
		// last to end back on home.
		int[] items = { R.id.menu_cek_status, R.id.menu_report, R.id.menu_profil, R.id.menu_rekening,
				R.id.menu_settings, R.id.user_id, R.id.menu_home };
		Class<?>[] screens = { FragmentCekSNID.class, FragmentReport.class, FragmentProfil.class, FragmentRekening.class,
				FragmentTentang.class, FragmentPassword.class, FragmentHome.class };
		for (int i = 0; i < items.length; i++) {
			tap(landing, items[i]);
			assertEquals(screens[i], shown(landing).getClass());
		}
		// How-to starts an outside VIEW intent instead of showing a fragment, so it is checked
		// outside the loop.
		tap(landing, R.id.menu_how_to);
		Intent howTo = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, howTo.getAction());
		assertTrue(howTo.getDataString().startsWith("https://"));
	}

	@Test
	public void backGoesHomeAndHomeAsksToExit() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		tap(landing, R.id.menu_cek_status);
		pressBack(landing);
		assertTrue(shown(landing) instanceof FragmentHome);
		tap(landing, R.id.menu_settings);
		pressBack(landing);
		assertTrue(shown(landing) instanceof FragmentHome);
		// Back from other screens returns home without the exit prompt; only a back press on home
		// itself asks to exit.
		assertTrue(dialogsWith("Keluar dari aplikasi?").isEmpty());

		pressBack(landing);
		// Confirming exit starts SplashActivity with the exit extra set to true.
		dialogsWith("Keluar dari aplikasi?").get(0).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent exit = shadowOf(landing).getNextStartedActivity();
		assertEquals(SplashActivity.class.getName(), exit.getComponent().getClassName());
		assertTrue(exit.getBooleanExtra("exit", false));
	}

	/**
	 * Stores a row with status "3" for the partner and serial number, leaving the invoice fields
	 * unset.
	 */
	UploadSN saved(String partner, String sn) {
		UploadSN u = new UploadSN();
		u.partnerId = partner;
		u.serialNumber = sn;
		u.status = "3";
		u.save();
		return u;
	}

	@Test
	public void startRefreshesSNStatusesAndKeepsServerSettings() throws Exception {
		// Two P001 rows are checked. The P002 row shares its serial number with the first one, so
		// the refresh must match by partner too, and that row stays "3".
		final UploadSN valid = saved("P001", "MNM24DD02611003456GH06");
		// Sent and still in progress here; the server found it not valid.
		final UploadSN notValid = saved("P001", "NXLT14AA2610009999ZZ99");
		notValid.status = "1";
		notValid.save();
		UploadSN otherPartner = saved("P002", "MNM24DD02611003456GH06");
		ActivityLanding landing = login("budi", "budi123");
		// Waits until both answers are stored: the valid serial moves to "2" and the not-valid one
		// to "3".
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "2".equals(UploadSN.findById(UploadSN.class, valid.getId()).status)
						&& "3".equals(UploadSN.findById(UploadSN.class, notValid.getId()).status);
			}
		}, 10000));
		assertEquals("3", UploadSN.findById(UploadSN.class, otherPartner.getId()).status);
		// Each verdict also posts a notification; containsAll lets other notifications be present
		// as well.
		List<String> told = new ArrayList<String>();
		NotificationManager nm = (NotificationManager) landing.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			told.add(shadowOf(n).getContentText().toString());
		}
		assertTrue(told.containsAll(Arrays.asList("SN MNM24DD02611003456GH06 sudah divalidasi",
				"SN NXLT14AA2610009999ZZ99 tidak valid")));

		// Settings sent by the server are kept in preferences, so APP_VERSION and CUT_OFF show
		// that the sync ran.
		final AppPreferences pref = new AppPreferences(landing);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1.0.5".equals(pref.getPref(PREFS + "APP_VERSION"));
			}
		}, 10000));
		assertEquals("5", pref.getPref(PREFS + "CUT_OFF"));
	}

	@Test
	public void logoutAndSessionTimeoutGoBackToLogin() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		tap(landing, R.id.menu_logout);
		assertEquals(ActivityLogin.class.getName(), shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
		// ProfilUtils is built with the activity before its static getters are read, as in the
		// other tests.
		new ProfilUtils(landing);
		assertFalse(ProfilUtils.isLogin());
		assertNull(ProfilUtils.getOauthClient());
		assertNull(ProfilUtils.getAccessToken());

		landing = login("budi", "budi123");
		assertTrue(ProfilUtils.isLogin());
		// doLogout is the session-timeout path: it shows a toast, finishes the activity and starts
		// SplashActivity, which then starts the login screen.
		landing.doLogout();
		assertEquals("Session timeout,please login again", ShadowToast.getTextOfLatestToast());
		assertTrue(landing.isFinishing());
		assertFalse(ProfilUtils.isLogin());
		SplashActivity splash = next(landing, SplashActivity.class);
		assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}
}
