/*
 * Checks the report fragment. The first account sees sell-out, incentive and top-selling sections
 * built from three report responses stored under preference keys. It still sees the stored copies
 * at once when the server rejects its session. The second account sees only a three-month chart
 * counted from local rows. call() reaches the server directly to change its state, such as
 * uploading an SN or logging in from another device.
 */
package com.galdador.score.report;

import android.app.AlertDialog;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galdador.score.AppTestBase;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.R;
import com.galdador.score.root.ActivityLanding;
import com.yk.common.AppPreferences;
import com.yk.common.ProfilUtils;
import com.zentevia.ui.ChartsTest;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReportTest extends AppTestBase {
	/**
	 * Prefix of the preference keys that hold the stored report responses.
	 */
	static final String P = "com.galdador.score.apppreferences.";

	static FragmentReport open(ActivityLanding landing) throws Exception {
		landing.findViewById(R.id.menu_report).performClick();
		// The settle lets the fragment transaction and first layout run before the fragment is
		// looked up.
		settle(300);
		return (FragmentReport) landing.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/** Calls the stand-in Score web service directly, as another device or client would. */
	static int call(String method, String json) throws Exception {
		// The base URL comes from the score.server system property. Writing a body makes
		// HttpURLConnection send a POST; without json the request is a GET with its parameters in
		// the URL. Only the status code is returned.
		HttpURLConnection c = (HttpURLConnection) new URL(System.getProperty("score.server") + "/ScoreWebService/api/" + method).openConnection();
		if(json != null){
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/json");
			c.getOutputStream().write(json.getBytes("UTF-8"));
		}
		int code = c.getResponseCode();
		c.disconnect();
		return code;
	}

	static String text(LinearLayout list, int row, int id) {
		// Reads a TextView inside the given child row of a LinearLayout that the fragment fills.
		return ((TextView) list.getChildAt(row).findViewById(id)).getText().toString();
	}

	@Test
	public void ownerSeesSellOutIncentivesAndTopSelling() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		new ProfilUtils(landing);
		// Uploads an SN with the saved login token before the reports are fetched; 201 confirms
		// the server accepted it.
		assertEquals(201, call("UploadSN", "{\"token\":\"" + ProfilUtils.getLoginData().token
				+ "\",\"serialNumber\":\"NXLT14AA2610001234AB02\",\"partnerId\":\"P001\",\"inputType\":\"MANUAL\"}"));
		final AppPreferences pref = new AppPreferences(landing);
		FragmentReport f = open(landing);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// All three stored responses must be non-empty before the views are checked.
				return !pref.getPref(P + "json_report1").isEmpty() && !pref.getPref(P + "json_report2").isEmpty()
						&& !pref.getPref(P + "json_report3").isEmpty();
			}
		}, 10000));

		assertEquals(View.VISIBLE, f.ownerData.getVisibility());
		assertEquals(2, f.contentInsentif.getChildCount());
		assertEquals("CN Notebook Q4 2026", text(f.contentInsentif, 0, R.id.name));
		// Values are shown as Rp with dot thousands separators, as in 1.500.000.
		assertEquals("Rp 1.500.000", text(f.contentInsentif, 0, R.id.value));
		assertEquals("31 Jan 2027", text(f.contentInsentif, 0, R.id.date));
		assertEquals("CN Monitor Desember", text(f.contentInsentif, 1, R.id.name));

		assertEquals("1. ", text(f.contentBestSelling, 0, R.id.number));
		assertEquals("NB-Lite 14", text(f.contentBestSelling, 0, R.id.item));
		assertEquals("2 unit", text(f.contentBestSelling, 0, R.id.total));
		assertEquals("Monitor M24", text(f.contentBestSelling2, 0, R.id.item));

		assertEquals(View.VISIBLE, f.wrapperSellingNotebook.getVisibility());
		assertEquals(View.GONE, f.sellEmpty.getVisibility());
		// Chart text is read by drawing the chart at 480 by 300; the word unit must appear three
		// times.
		assertEquals(3, Collections.frequency(ChartsTest.drawnTexts(f.chart1, 480, 300), "unit"));
	}

	@Test
	public void ownerSeesKeptReportsAtOnceWhenServerRefuses() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		AppPreferences pref = new AppPreferences(landing);
		int month = Calendar.getInstance().get(Calendar.MONTH) + 1;
		// Calendar's 0-based month plus one matches the report's 1 to 12 Month field.
		pref.savePref(P + "json_report1", "{\"errorMessage\":null,\"dtReportData\":[{\"Category\":\"Non SHH\",\"Month\":" + month
				+ ",\"SalesQty\":\"7\",\"Target\":10}]}");
		pref.savePref(P + "json_report2", "{\"errorMessage\":null,\"dtReportData\":[{\"ProgramName\":\"CN Tersimpan\",\"CNValue\":\"250000\",\"ExpiryDate\":1893456000}]}");
		pref.savePref(P + "json_report3", "{\"errorMessage\":null,\"dtReportData\":[{\"Category\":\"SHH\",\"Model\":\"Tablet T8\",\"SalesQty\":\"4\"}]}");
		// Logging the same user in from another device makes the server reject this device's next
		// report requests.
		assertEquals(200, call("CheckLogin?userName=budi&password=budi123&deviceID=perangkat-lain", null));

		landing.findViewById(R.id.menu_report).performClick();
		// Pending transactions run without a settle, so these views are checked before any server
		// answer and must come from the stored responses.
		landing.getSupportFragmentManager().executePendingTransactions();
		FragmentReport f = (FragmentReport) landing.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertEquals("CN Tersimpan", text(f.contentInsentif, 0, R.id.name));
		assertEquals("Tablet T8", text(f.contentBestSelling2, 0, R.id.item));
		assertEquals("4 unit", text(f.contentBestSelling2, 0, R.id.total));
		assertEquals(View.VISIBLE, f.wrapperSellingNotebook.getVisibility());
		assertTrue(ChartsTest.drawnTexts(f.chart1, 480, 300).contains("7"));

		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && shadowOf(d).getMessage().toString().startsWith("Anda sudah terlogin di perangkat lain");
			}
		}, 10000));
		// After the rejection alert, the stored data stays on screen.
		settle(500);
		assertEquals(View.VISIBLE, f.wrapperSellingNotebook.getVisibility());
	}

	@Test
	public void everyoneSeesThreeMonthSubmissionsFromLocalRecords() throws Exception {
		ActivityLanding landing = login("sari", "sari123");
		// a minute ahead: the month's start keeps the time of day of opening
		long now = System.currentTimeMillis() + 60000;
		// The row on the 15th of last month lands in index 1; this month's rows land in index 0.
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		last.set(Calendar.DATE, 15);
		row("70000000001", "0", now, "P001");
		row("70000000002", "1", now, "P001");
		UploadSN bad = row("7000-BAD", "2", now, "P001");
		row("70000000003", "2", last.getTimeInMillis(), "P001");
		// At 120 days back this row falls outside the three months, and the P002 row is excluded,
		// so the total is 4.
		row("70000000004", "1", now - 120 * 24 * 3600 * 1000L, "P001");
		row("70000000005", "0", now, "P002");

		FragmentReport f = open(landing);
		assertEquals(View.GONE, f.ownerData.getVisibility());
		// 7000-BAD fails the SN check when the report opens and is saved as "3", so it counts as
		// failed despite its stored "2".
		assertEquals("3", UploadSN.findById(UploadSN.class, bad.getId()).status);
		assertEquals(1f, f.numberLocal[0], 0);
		assertEquals(1f, f.numberSent[0], 0);
		assertEquals(1f, f.numberFailed[0], 0);
		assertEquals(1f, f.numberProcessed[1], 0);
		float total = 0;
		for (int i = 0; i < 3; i++) {
			total += f.numberLocal[i] + f.numberSent[i] + f.numberFailed[i] + f.numberProcessed[i];
		}
		assertEquals(4f, total, 0);

		List<String> texts = ChartsTest.drawnTexts(f.chartSub, 480, 300);
		// Month labels use short US names; last month and this month must both be drawn.
		assertTrue(texts.contains(new SimpleDateFormat("MMM", Locale.US).format(last.getTime())));
		assertTrue(texts.contains(new SimpleDateFormat("MMM", Locale.US).format(Calendar.getInstance().getTime())));
	}

	/**
	 * Unlike CekSNIDTest's row(), this sets no sent time and no invoice number.
	 */
	static UploadSN row(String sn, String status, long savedAt, String partner) {
		UploadSN u = new UploadSN();
		u.serialNumber = sn;
		u.status = status;
		u.saved_at = savedAt;
		u.invoiceDate = savedAt;
		u.partnerId = partner;
		u.inputType = "MANUAL";
		u.save();
		return u;
	}
}
