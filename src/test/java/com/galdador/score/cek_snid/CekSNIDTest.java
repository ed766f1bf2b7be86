/*
 * Exercises the status list fragment opened from the landing menu. It shows the user's partner
 * rows with icons and notes, and server status answers update local rows and raise notifications.
 * Sync-all and row taps upload unsent rows unless a background sync ran recently. A sort popup
 * filters by status, the list loads ten rows at a time, and a cut-off day in preferences sets the
 * upload window. row() writes rows straight to the local store, and kept() re-reads a row by id so
 * assertions see the saved state rather than the test's object.
 */
package com.galdador.score.cek_snid;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galdador.score.AppTestBase;
import com.galdador.score.POJO.SNStatus;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.R;
import com.galdador.score.root.ActivityLanding;
import com.yk.common.AppPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CekSNIDTest extends AppTestBase {
	/**
	 * Preference key for when the background sync last ran, in milliseconds; tests set it to block
	 * or allow a foreground sync.
	 */
	static final String LAST_BG = "com.galdador.score.apppreferences.last_bg";
	/**
	 * The L suffix makes DAY a long, so 100 * DAY (8,640,000,000) does not overflow int.
	 */
	static final long DAY = 24 * 3600 * 1000L;

	/**
	 * Saves a manual-input row whose saved, sent and invoice times all equal savedAt, with invoice
	 * number INV- plus the SN.
	 */
	static UploadSN row(String sn, String status, long savedAt, String partner) {
		UploadSN u = new UploadSN();
		u.serialNumber = sn;
		u.status = status;
		u.saved_at = savedAt;
		u.sent_at = savedAt;
		u.invoiceDate = savedAt;
		u.invoiceNumber = "INV-" + sn;
		u.partnerId = partner;
		u.inputType = "MANUAL";
		u.save();
		return u;
	}

	static UploadSN kept(UploadSN u) {
		return UploadSN.findById(UploadSN.class, u.getId());
	}

	static FragmentCekSNID open(ActivityLanding landing) throws Exception {
		landing.findViewById(R.id.menu_cek_status).performClick();
		// Opening runs a sync plus a server status fetch; the wait and settle let both finish, and
		// the wait's result is not asserted.
		waitFor(toast("Semua produk sudah tersinkronisasi dengan server"), 10000);
		settle(1000);
		return (FragmentCekSNID) landing.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	static Callable<Boolean> status(final UploadSN u, final String status) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return status.equals(kept(u).status);
			}
		};
	}

	/**
	 * Builds each adapter view fresh and matches on its snid text, skipping views without one such
	 * as the loading row; no match fails the test.
	 */
	static View row(FragmentCekSNID f, String sn) {
		for (int i = 0; i < f.list.getAdapter().getCount(); i++) {
			View v = f.list.getAdapter().getView(i, null, f.list);
			TextView snid = (TextView) v.findViewById(R.id.snid);
			if(snid != null && sn.equals(snid.getText().toString())){
				return v;
			}
		}
		throw new AssertionError("no row " + sn);
	}

	static String tap(FragmentCekSNID f, String sn) throws Exception {
		// Taps the row's row_number_2 view and, after a short settle, returns the toast that tap
		// produced.
		row(f, sn).findViewById(R.id.row_number_2).performClick();
		settle(200);
		return ShadowToast.getTextOfLatestToast();
	}

	static int icon(View row) {
		// Reads the resource id the status drawable was created from, so icons compare as
		// R.drawable ids.
		return shadowOf(((ImageView) row.findViewById(R.id.img_status)).getDrawable()).getCreatedFromResId();
	}

	static String dialog() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	@Test
	public void listsPartnerSNsWithStatusesFromServer() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		long now = System.currentTimeMillis();
		// The three P001 rows at "1" get different server answers, old is unsent and 100 days
		// back, and the P002 row must not be listed.
		UploadSN valid = row("NXLT14AA2610001234AB01", "1", now, "P001");
		UploadSN notValid = row("NXLT14AA2610009999ZZ99", "1", now, "P001");
		row("61234500011", "1", now, "P001");
		UploadSN old = row("NXLT14AA2610001234AB02", "0", now - 100 * DAY, "P001");
		row("NXPR15BB2610005678CD03", "1", now, "P002");
		FragmentCekSNID f = open(landing);
		assertTrue(waitFor(status(valid, "2"), 10000));
		assertTrue(waitFor(status(notValid, "3"), 10000));
		settle(500);

		// Four rows means only the P001 ones are listed.
		assertEquals(4, f.list.getAdapter().getCount());
		assertEquals(R.drawable.ic_snid_green, icon(row(f, "NXLT14AA2610001234AB01")));
		assertEquals(R.drawable.ic_snid_orange, icon(row(f, "61234500011")));
		View rejected = row(f, "NXLT14AA2610009999ZZ99");
		assertEquals(R.drawable.ic_snid_red_cross, icon(rejected));
		assertEquals("SN tidak terdaftar sebagai produk resmi", ((TextView) rejected.findViewById(R.id.notes)).getText().toString());
		// The row outside the upload window gets this note and status "3" without being uploaded.
		assertEquals("Invalid Upload Periode", ((TextView) row(f, "NXLT14AA2610001234AB02").findViewById(R.id.notes)).getText().toString());
		assertEquals("3", kept(old).status);

		Set<String> notices = new HashSet<String>();
		// Notification texts go into a set, so their order does not matter.
		for (Notification n : shadowOf((NotificationManager) landing.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			notices.add(n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		}
		assertTrue(notices.contains("SN NXLT14AA2610001234AB01 sudah divalidasi"));
		assertTrue(notices.contains("SN NXLT14AA2610009999ZZ99 tidak valid"));

		// Tapping reports each status: "2" as success, "3" as not valid, "1" as sent and waiting.
		assertEquals("SN/SNID (NXLT14AA2610001234AB01) sukses.", tap(f, "NXLT14AA2610001234AB01"));
		assertEquals("SN/SNID (NXLT14AA2610009999ZZ99) tidak valid.", tap(f, "NXLT14AA2610009999ZZ99"));
		assertEquals("SN/SNID (61234500011) sudah terkirim dan sekarang menunggu konfirmasi.", tap(f, "61234500011"));
	}

	@Test
	public void syncAllUploadsUnsentRowsWhenNoBackgroundSync() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		FragmentCekSNID f = open(landing);
		long now = System.currentTimeMillis();
		UploadSN fresh = row("72345600033", "0", now, "P001");
		UploadSN bad = row("7234-BAD", "0", now, "P001");
		AppPreferences pref = new AppPreferences(landing);

		// A background sync 5 seconds ago makes sync-all only show the background dialog and
		// leaves the row unsent; at 31 seconds it syncs in the foreground.
		pref.savePref(LAST_BG, System.currentTimeMillis() - 5000);
		landing.findViewById(R.id.sync_all).performClick();
		assertEquals("Proses sinkronisasi sedang berjalan di background", dialog());
		settle(500);
		assertEquals("0", kept(fresh).status);

		pref.savePref(LAST_BG, System.currentTimeMillis() - 31000);
		landing.findViewById(R.id.sync_all).performClick();
		assertTrue(waitFor(toast("Selesai sinkronisasi"), 10000));
		// 7234-BAD fails the format check and is marked "3"; the valid-format row is uploaded,
		// then set to "3" with the server's note.
		assertEquals("3", kept(bad).status);
		assertTrue(waitFor(status(fresh, "3"), 10000));
		assertEquals("SN tidak terdaftar sebagai produk resmi", kept(fresh).notes);

		f.sort.performClick();
		View popup = f.popupSort.getContentView();
		assertEquals("PROSES SINKRONISASI (0)", ((TextView) popup.findViewById(R.id.sort_not_sukses)).getText().toString());
		assertEquals("SUKSES SINKRONISASI (1)", ((TextView) popup.findViewById(R.id.sort_sukses)).getText().toString());
		assertEquals("SUKSES VALIDASI (0)", ((TextView) popup.findViewById(R.id.filter1)).getText().toString());
		assertEquals("GAGAL VALIDASI (1)", ((TextView) popup.findViewById(R.id.filter2)).getText().toString());
		// Choosing a filter sets the sort button's text, dismisses the popup and clears its
		// reference, and leaves two rows in the list.
		popup.findViewById(R.id.filter2).performClick();
		settle(500);
		assertEquals("GAGAL VALIDASI", f.sort.getText().toString());
		assertNull(f.popupSort);
		assertEquals(2, f.list.getAdapter().getCount());
	}

	@Test
	public void tappingUnsentRowUploadsIt() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		FragmentCekSNID f = open(landing);
		// Added after the fragment opened, so the row appears once the filter reloads the list.
		UploadSN unsent = row("72345600033", "0", System.currentTimeMillis(), "P001");
		f.sort.performClick();
		f.popupSort.getContentView().findViewById(R.id.sort_not_sukses).performClick();
		settle(500);
		assertEquals("PROSES SINKRONISASI", f.sort.getText().toString());
		assertEquals(View.VISIBLE, row(f, "72345600033").findViewById(R.id.txt_status).getVisibility());

		AppPreferences pref = new AppPreferences(landing);
		// A last background time of now blocks the tap upload; 0 lies far in the past, so the next
		// tap uploads and the row becomes "1".
		pref.savePref(LAST_BG, System.currentTimeMillis());
		tap(f, "72345600033");
		assertEquals("Proses sinkronisasi sedang berjalan di background", dialog());
		assertEquals("0", kept(unsent).status);

		pref.savePref(LAST_BG, 0);
		tap(f, "72345600033");
		assertTrue(waitFor(status(unsent, "1"), 10000));
	}

	@Test
	public void showsTenRowsAPageAndLoadsMore() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		long now = System.currentTimeMillis();
		for (int i = 0; i < 25; i++) {
			// Rows are a second apart; the last position ends up holding 70000000000, the i=0 row.
			row("" + (70000000000L + i), "2", now - i * 1000, "P001");
		}
		FragmentCekSNID f = open(landing);
		ListAdapter adapter = f.list.getAdapter();
		// Ten rows plus a loading item make 11. Asking for position 10 returns the loading view
		// and loads ten more (21). Position 20 loads the last five, and with nothing left the
		// loading item is gone, so the count is 25.
		assertEquals(10, f.arrDisplaySN.size());
		assertEquals(11, adapter.getCount());

		assertSame(f.mLoadingItem, adapter.getView(10, null, f.list));
		assertEquals(20, f.arrDisplaySN.size());
		assertEquals(21, adapter.getCount());
		adapter.getView(20, null, f.list);
		assertEquals(25, f.arrDisplaySN.size());
		assertEquals(25, adapter.getCount());
		assertEquals("70000000000", ((TextView) adapter.getView(24, null, f.list).findViewById(R.id.snid)).getText().toString());
	}

	@Test
	public void uploadWindowFollowsCutOffDay() {
		final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
		FragmentCekSNID f = new FragmentCekSNID() {
			{
				// An instance initializer sets the fragment's pref, so initDateRange works without
				// the fragment being attached.
				pref = prefs;
			}
		};
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), m = now.get(Calendar.MONTH), d = now.get(Calendar.DATE);

		// With the cut-off yesterday, the window is the whole current month, from the 1st at
		// 00:00:00 to its last day at 23:59:59.
		prefs.savePref("com.galdador.score.apppreferences.CUT_OFF", "" + (d - 1));
		f.initDateRange();
		// Compared in whole seconds, so milliseconds play no part.
		assertEquals(seconds(y, m, 1, 0, 0, 0), f.min_date / 1000);
		assertEquals(seconds(y, m, now.getActualMaximum(Calendar.DATE), 23, 59, 59), f.max_date / 1000);

		// With the cut-off today, the window starts on the 1st of the previous month and ends
		// today at 23:59:59.
		prefs.savePref("com.galdador.score.apppreferences.CUT_OFF", "" + d);
		f.initDateRange();
		// In January m - 1 is -1, which a lenient Calendar rolls over to December of the prior
		// year.
		assertEquals(seconds(y, m - 1, 1, 0, 0, 0), f.min_date / 1000);
		assertEquals(seconds(y, m, d, 23, 59, 59), f.max_date / 1000);
	}

	static long seconds(int y, int m, int d, int h, int min, int s) {
		Calendar c = Calendar.getInstance();
		// clear() zeroes milliseconds and all other fields, so only the given parts count.
		c.clear();
		c.set(y, m, d, h, min, s);
		return c.getTimeInMillis() / 1000;
	}

	@Test
	public void serverStatusesMapToLocalStatuses() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		long now = System.currentTimeMillis();
		UploadSN valid = row("TESTSN0000000000000001", "1", now, "P001");
		UploadSN approved = row("TESTSN0000000000000002", "1", now, "P001");
		UploadSN notValid = row("TESTSN0000000000000003", "1", now, "P001");
		UploadSN deleted = row("TESTSN0000000000000004", "1", now, "P001");
		deleted.notes = "catatan lama";
		deleted.save();
		UploadSN already = row("TESTSN0000000000000005", "2", now, "P001");
		FragmentCekSNID f = open(landing);
		assertEquals(5, f.arrDisplaySN.size());

		ArrayList<SNStatus> answer = new ArrayList<SNStatus>();
		// The lowercase SN still updates its row, so matching ignores case. Valid and Approved map
		// to "2"; NotValid and Deleted map to "3". NotValid copies its notes, while Deleted's
		// empty notes keep the old ones. The row already at "2" raises no notification, hence 4.
		answer.add(snStatus("testsn0000000000000001", "Valid", ""));
		answer.add(snStatus("TESTSN0000000000000002", "Approved", ""));
		answer.add(snStatus("TESTSN0000000000000003", "NotValid", "Foto tidak jelas"));
		answer.add(snStatus("TESTSN0000000000000004", "Deleted", ""));
		answer.add(snStatus("TESTSN0000000000000005", "Valid", ""));
		f.updateSNStatus(answer);

		assertEquals("2", kept(valid).status);
		assertEquals("2", kept(approved).status);
		assertEquals("3", kept(notValid).status);
		assertEquals("Foto tidak jelas", kept(notValid).notes);
		assertEquals("3", kept(deleted).status);
		assertEquals("catatan lama", kept(deleted).notes);
		assertEquals("2", kept(already).status);
		assertEquals(4, shadowOf((NotificationManager) landing.getSystemService(Context.NOTIFICATION_SERVICE)).size());
	}

	/**
	 * Builds one server status answer for partner P001.
	 */
	static SNStatus snStatus(String sn, String status, String notes) {
		SNStatus s = new SNStatus();
		s.serial_number = sn;
		s.status = status;
		s.notes = notes;
		s.partnerid = "P001";
		return s;
	}
}
