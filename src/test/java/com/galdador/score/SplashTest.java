/*
 * Launches the splash activity under Robolectric and checks where it routes. A fresh install goes
 * to login and starts the checker service. Saved login data leads to the landing screen after the
 * OAuth client is fetched. A stored error text is shown in a dialog before anything else, and an
 * exit extra only finishes the activity. Each test builds a new activity through start(), so
 * stored preferences carry state between launches within one test.
 */
package com.galdador.score;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.galdador.score.parser.ParserLogin;
import com.galdador.score.profil.ActivityLogin;
import com.galdador.score.root.ActivityLanding;
import com.yk.common.AppPreferences;
import com.yk.common.ProfilUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashTest extends AppTestBase {

	SplashActivity start() {
		// setup() runs create, start and resume, so any routing done in those callbacks has
		// already happened on return.
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	@Test
	public void newUserGoesToLoginAndDailyCheckerStarts() {
		SplashActivity splash = start();
		assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals(CheckerService.class.getName(), shadowOf(splash).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void loggedInUserGetsOauthClientThenLanding() throws Exception {
		// An instance is made with the application before the static save below, as ReportTest
		// also does before reading login data.
		new ProfilUtils(RuntimeEnvironment.getApplication());
		ProfilUtils.saveLoginData(new ParserLogin("{\"checkStatus\":\"SUCCESS\",\"token\":\"t1\",\"userRole\":\"PartnerOwner\","
				+ "\"partnerAccess\":[{\"partner_id\":\"P001\",\"partner_nama\":\"Toko Maju Jaya\"}]}").getData());
		SplashActivity splash = start();
		// With a saved login, nothing starts at once; next() waits for the landing screen, after
		// which the fetched client's user name is stored.
		assertNull(shadowOf(splash).getNextStartedActivity());
		assertTrue(next(splash, ActivityLanding.class) != null);
		assertEquals("budi@partnerportal.example", ProfilUtils.getOauthClient().data.user.username);
	}

	@Test
	public void storedErrorIsShownFirstThenSentOrClosed() throws Exception {
		AppPreferences pref = new AppPreferences(RuntimeEnvironment.getApplication());
		// A stored error makes the splash show it and hold navigation until a button is pressed.
		pref.savePref("error", "java.lang.RuntimeException: boom");
		SplashActivity splash = start();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("java.lang.RuntimeException: boom", shadowOf(dialog).getMessage().toString());
		assertNull(shadowOf(splash).getNextStartedActivity());
		// The negative button continues to login, then starts an ACTION_SEND carrying the error
		// text, and clears the stored error; idling runs the posted work before the started
		// activities are read.
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		Intent send = shadowOf(splash).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("java.lang.RuntimeException: boom", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("", pref.getPref("error"));

		pref.savePref("error", "second");
		splash = start();
		// The positive button also continues to login and clears the error.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(ActivityLogin.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		assertEquals("", pref.getPref("error"));
	}

	@Test
	public void exitExtraClosesTheApp() {
		Intent exit = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class).putExtra("exit", true);
		// With the exit extra, the activity finishes during setup and starts nothing.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, exit).setup().get();
		assertTrue(splash.isFinishing());
		assertNull(shadowOf(splash).getNextStartedActivity());
	}
}
