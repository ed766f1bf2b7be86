package com.galdador.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.galdador.score.profil.ActivityLogin;
import com.galdador.score.root.ActivityLanding;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import stubs.server.StubServers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The stand-in servers, fresh for each test, and the app's main looper run as the device would
 * run it while HTTP answers come in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void startServers() {
		StubServers.ensureStarted();
		// The servers start once per run but are reset before each test, so no state carries over
		// between tests.
		StubServers.reset();
	}

	/** Runs the main looper until the condition holds; false when it never did within millis. */
	public static boolean waitFor(Callable<Boolean> condition, long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			// Looper work runs in 100 ms steps of shadow time. The HTTP answers come on other
			// threads, so real time must pass as well.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			if (condition.call()) {
				return true;
			}
			// This short real pause lets the HTTP threads post their answers to the looper.
			Thread.sleep(20);
		}
		return false;
	}

	/** Runs the main looper for a while, letting pending HTTP calls finish. */
	public static void settle(long millis) throws Exception {
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Never true, so the wait always runs the full time.
				return false;
			}
		}, millis);
	}

	/** Opens the screen that activity started, as the system would. */
	public static <T extends Activity> T next(Activity activity, Class<T> type) throws Exception {
		final Activity from = activity;
		assertTrue("no screen was started", waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// peek leaves the intent in place for getNextStartedActivity below.
				return shadowOf(from).peekNextStartedActivity() != null;
			}
		}, 10000));
		Intent intent = shadowOf(activity).getNextStartedActivity();
		// setup() runs create, start and resume, as the system would.
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Logs in through the login screen and returns the landing screen it opens. */
	public static ActivityLanding login(String user, String password) throws Exception {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		((EditText) login.findViewById(R.id.txt_name)).setText(user);
		((EditText) login.findViewById(R.id.txt_pass)).setText(password);
		login.findViewById(R.id.btn_submit).performClick();
		ActivityLanding landing = next(login, ActivityLanding.class);
		// Lets the landing screen's own requests answer before the test goes on.
		settle(1500);
		return landing;
	}

	/** The alert dialogs shown so far whose message contains text. */
	public static List<AlertDialog> dialogsWith(String text) {
		List<AlertDialog> found = new ArrayList<AlertDialog>();
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof AlertDialog && String.valueOf(shadowOf((AlertDialog) d).getMessage()).contains(text)) {
				found.add((AlertDialog) d);
			}
		}
		return found;
	}

	/** Posts a form straight to the stand-in servers (as another device would) and returns the answer. */
	public static String httpPost(String path, String form) throws Exception {
		// The score.server system property gives the servers' base address.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("score.server") + path).openConnection();
		c.setDoOutput(true);
		c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = c.getOutputStream();
		out.write(form.getBytes(StandardCharsets.UTF_8));
		out.close();
		// From status 400 up, getInputStream throws, so the body is read from the error stream.
		// The "\\A" delimiter reads the whole stream as one token.
		Scanner in = new Scanner(c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream(), "UTF-8").useDelimiter("\\A");
		// An empty body gives "".
		String body = in.hasNext() ? in.next() : "";
		in.close();
		return body;
	}
}
