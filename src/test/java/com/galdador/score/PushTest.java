/*
 * Simulates push messages and checks which screen they open. push sends the receive broadcast,
 * takes the service the receiver started, runs GCMNotificationIntentService on it by hand, and
 * returns the intent saved in the newest notification. assertShownOnce then opens that screen and
 * pauses and resumes it. A further test checks that the push id reaches the registration server
 * both at login and after boot, through assertKeptWithProbe.
 */
package com.galdador.score;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.galdador.score.profil.ActivityLogin;
import com.galdador.score.root.ActivityLanding;
import com.yk.common.AppPreferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppTestBase {

	/** Delivers a push with the message as the system would and returns what the notification opens. */
	Intent push(String message) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.galdador.score")
				.putExtra("message", message));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver only starts the service; the test then runs handleIntent itself on that
		// same intent.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GCMNotificationIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GCMNotificationIntentService.class, service).create().handleIntent();
		List<Notification> shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications();
		// The last notification in the list is taken as the one just posted.
		Notification n = shown.get(shown.size() - 1);
		assertEquals(message, shadowOf(n).getContentText().toString());
		return shadowOf(n.contentIntent).getSavedIntent();
	}

	/** Opens the screen, then leaves and comes back to it: the message is shown in one dialog only. */
	void assertShownOnce(Class<? extends Activity> screen, Intent open, String message) throws Exception {
		assertEquals(screen.getName(), open.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, open).setup();
		settle(500);
		// Pausing and resuming runs the screen's resume step again, which must not show the
		// message a second time.
		controller.pause().resume();
		settle(500);
		assertEquals(1, dialogsWith(message).size());
	}

	@Test
	public void pushOpensLoginWithItsMessage() throws Exception {
		assertShownOnce(ActivityLogin.class, push("Promo baru bulan ini"), "Promo baru bulan ini");
	}

	@Test
	public void pushToLoggedInUserOpensLandingWithItsMessage() throws Exception {
		// Logging in first makes the same kind of push open landing instead of login.
		login("sari", "sari123");
		assertShownOnce(ActivityLanding.class, push("Jangan lupa upload SN"), "Jangan lupa upload SN");
	}

	@Test
	public void pushIdIsSentToRegistrationServerAtLoginAndBoot() throws Exception {
		Robolectric.buildActivity(ActivityLogin.class).setup();
		assertKeptWithProbe();

		// Clearing REG_ID and resetting the stub servers makes the boot broadcast register from
		// scratch, so the second check shows that the boot path sent the id.
		new AppPreferences(RuntimeEnvironment.getApplication()).savePref("com.galdador.score.apppreferences.REG_ID", "");
		StubServers.reset();
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		assertKeptWithProbe();
	}

	// The server counts the ids it keeps: with a probe id added, two means it kept the app's id.
	void assertKeptWithProbe() throws Exception {
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() throws Exception {
				return httpPost("/gcm/gcm.php?shareRegId=1", "regId=probe").contains("2 device(s)");
			}
		}, 10000));
		String id = new RegisterActivity(RuntimeEnvironment.getApplication()).getRegistrationId();
		assertTrue(id.length() > 0);
		// Sending the app's own id again still gives two, so the server already held that id and
		// did not count it twice.
		assertTrue(httpPost("/gcm/gcm.php?shareRegId=1", "regId=" + id).contains("2 device(s)"));
	}
}
