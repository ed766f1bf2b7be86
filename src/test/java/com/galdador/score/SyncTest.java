/*
 * Checks how saved serial numbers leave the device. Export writes the partner's rows to a CSV
 * named after the user. Resync uploads unsent rows with a progress dialog and stops at a server
 * refusal. A daily alarm starts a background service that uploads rows and resets the per-partner
 * counter, and a manual upload body omits the SN image. record() builds rows through HomeTest.sent
 * with a fixed past time, then overwrites the status.
 */
package com.galdador.score;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.commonsware.cwac.wakeful.AlarmReceiver;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.galdador.score.POJO.OauthClient;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.root.ActivityLanding;
import com.opencsv.CSVReader;
import com.yk.common.AppPreferences;
import com.yk.common.ProfilUtils;

import org.apache.http.util.EntityUtils;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLog.LogItem;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileReader;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SyncTest extends AppTestBase {

	/**
	 * Set by login in each test and used to reach the landing screen's buttons.
	 */
	ActivityLanding landing;

	/** A P001 record of mid-2016, before the one-time reset date, with the given status. */
	static UploadSN record(String sn, String status) {
		Calendar june2016 = Calendar.getInstance();
		// Calendar months start at 0, so 5 is the sixth month.
		june2016.set(2016, 5, 15);
		UploadSN u = HomeTest.sent("P001", sn, june2016.getTimeInMillis());
		// The status is set and saved after sent(), so the row keeps the caller's status rather
		// than whatever sent() stored.
		u.status = status;
		u.save();
		return u;
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	@Test
	public void exportWritesPartnerSnsToCsvNamedAfterUser() throws Exception {
		landing = login("budi", "budi123");
		record("72345600033", "0");
		record("72345600044", "1");
		record("72345600055", "2");
		record("72345600066", "3");
		// The P002 row must stay out of the file, so five lines means a header plus the four P001
		// rows.
		HomeTest.sent("P002", "72345600077", System.currentTimeMillis());
		landing.findViewById(R.id.export).performClick();
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath();
		assertEquals("Silahkan cek hasil di " + dir, ShadowToast.getTextOfLatestToast());
		CSVReader reader = new CSVReader(new FileReader(new File(dir, "budi.csv")));
		List<String[]> rows = reader.readAll();
		reader.close();
		assertEquals(5, rows.size());
		assertEquals("SN", rows.get(0)[0]);
		// Statuses "0" to "3" map to these labels in order; row i+1 holds 723456000 followed by
		// 33+11i, so i=2 gives 72345600055 with SUKSES.
		String[] statuses = { "BELUM TERKIRIM", "SEDANG DIPROSES", "SUKSES", "TIDAK VALID" };
		for (int i = 0; i < 4; i++) {
			assertEquals("723456000" + (33 + 11 * i), rows.get(i + 1)[0]);
			assertEquals(statuses[i], rows.get(i + 1)[3]);
		}
		assertEquals("INV-72345600033", rows.get(1)[1]);

		// A user name without '@' names the file in full.
		OauthClient client = ProfilUtils.getOauthClient();
		client.data.user.username = "budi.export";
		// Saved back so the next export reads the changed user name.
		ProfilUtils.saveOauthClient(client);
		landing.findViewById(R.id.export).performClick();
		assertTrue(new File(dir, "budi.export.csv").length() > 0);
	}

	@Test
	public void resyncUploadsEveryUnsentSnWithProgress() throws Exception {
		landing = login("budi", "budi123");
		UploadSN a = record("72345600033", "0");
		UploadSN b = record("NXLT14AA2610001234AB02", "0");
		// Two unsent rows, one short SN and one long one; both must reach "1" once the finish
		// toast shows.
		landing.findViewById(R.id.resync).performClick();
		assertTrue(waitFor(toast("Selesai sinkronisasi"), 10000));
		assertEquals("1", HomeTest.status(a));
		assertEquals("1", HomeTest.status(b));
		boolean progressShown = false;
		// The progress dialog is recognised by its max of 2, one step per unsent row, and it must
		// be dismissed by the end; the last matching dialog decides.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof ProgressDialog && ((ProgressDialog) d).getMax() == 2) {
				progressShown = !d.isShowing();
			}
		}
		assertTrue(progressShown);
	}

	@Test
	public void resyncSaysWhenAllAreSentAndStopsAtServerRefusal() throws Exception {
		landing = login("budi", "budi123");
		// With no unsent rows, the button only shows a toast.
		landing.findViewById(R.id.resync).performClick();
		assertEquals("Semua produk sudah tersinkronisasi dengan server", ShadowToast.getTextOfLatestToast());

		// The refused SN is saved first; after its alert and a short settle, the later row is
		// still "0", so the pass stops at the refusal.
		record("NXLT14AA2610001234AB01", "0");
		UploadSN next = record("72345600033", "0");
		landing.findViewById(R.id.resync).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
				return alert != null && "SN NXLT14AA2610001234AB01 sudah pernah diupload".equals("" + shadowOf(alert).getMessage());
			}
		}, 10000));
		settle(500);
		assertEquals("0", HomeTest.status(next));
	}

	@Test
	public void dailyAlarmRunsBackgroundServiceThatUploadsAndSendsCounter() throws Exception {
		landing = login("budi", "budi123");
		UploadSN a = record("72345600033", "0");
		UploadSN b = record("NXLT14AA2610001234AB02", "0");
		final AppPreferences pref = new AppPreferences(landing);
		// A nonzero counter lets the test see the service send it and reset it to "0".
		pref.savePref("counterP001", 2);

		AlarmManager am = (AlarmManager) landing.getSystemService(Context.ALARM_SERVICE);
		// Login is expected to have scheduled a repeating daily alarm aimed at the wakeful
		// AlarmReceiver.
		ScheduledAlarm alarm = shadowOf(am).peekNextScheduledAlarm();
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
		assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		// Cleared so the service read below is the one this alarm started.
		shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
		shadowOf(am).fireAlarm(alarm);
		settle(200);
		Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(BackgroundService.class.getName(), service.getComponent().getClassName());

		// handleIntent runs the IntentService's work on the test thread, so the statuses can be
		// checked at once, while the counter reset is awaited.
		Robolectric.buildIntentService(BackgroundService.class, service).create().handleIntent();
		assertEquals("1", HomeTest.status(a));
		assertEquals("1", HomeTest.status(b));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(pref.getPref("counterP001"));
			}
		}, 10000));

		// A record the server refuses is posted once and stays unsent for the next pass.
		UploadSN refused = record("NXLT14AA2610001234AB01", "0");
		ShadowLog.clear();
		// Logs are cleared first so only this pass's doSync entries under the app's tag are
		// counted.
		Robolectric.buildIntentService(BackgroundService.class, service).create().handleIntent();
		int passes = 0;
		for (LogItem item : ShadowLog.getLogsForTag("com.galdador.score")) {
			passes += "doSync".equals(item.msg) ? 1 : 0;
		}
		assertEquals(1, passes);
		assertEquals("0", HomeTest.status(refused));
	}

	@Test
	public void manualUploadBodyHasNoSnImage() throws Exception {
		// No login is needed here: uploadEntity builds the body from the row and token alone.
		// record() gives a manual input type, and switching to Scan adds snImage.
		UploadSN u = record("72345600033", "0");
		JsonNode manual = new ObjectMapper().readTree(EntityUtils.toString(
				BackgroundService.uploadEntity(RuntimeEnvironment.getApplication(), u, "token-1")));
		assertFalse(manual.has("snImage"));
		assertEquals("72345600033", manual.get("serialNumber").asText());
		assertEquals("token-1", manual.get("token").asText());
		u.inputType = "Scan";
		JsonNode scan = new ObjectMapper().readTree(EntityUtils.toString(
				BackgroundService.uploadEntity(RuntimeEnvironment.getApplication(), u, "token-1")));
		assertTrue(scan.has("snImage"));
	}
}
