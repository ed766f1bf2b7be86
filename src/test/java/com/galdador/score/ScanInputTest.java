/*
 * Drives the landing screen under Robolectric to check serial-number entry. A scan result or a
 * cancelled scan opens the input form, and photos come from a simulated camera capture. Submitting
 * saves an UploadSN row, which a background upload then marks with status "1". The helpers share
 * the landing field. content() flushes the main looper before it looks up the fragment in
 * content_frame, so each step sees the transaction posted by the previous click. scan() must run
 * before scanned() or receiveResult, because it returns the intent that the result is matched
 * against.
 */
package com.galdador.score;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.galdador.score.POJO.UploadSN;
import com.galdador.score.cek_snid.FragmentCekSNID;
import com.galdador.score.root.ActivityLanding;
import com.galdador.score.root.FragmentHome;
import com.galdador.score.root.FragmentInputManual;
import com.yk.common.AppPreferences;
import com.yk.common.FormUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.Callable;

import yk.common.android.lib.zxing.CaptureActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ScanInputTest extends AppTestBase {

	/**
	 * Each test sets this from login or from an activity controller, and every helper reads the
	 * current screen through it, so it must be reassigned after a recreate.
	 */
	ActivityLanding landing;

	Fragment content() {
		// Idling first runs any pending fragment transaction; without it the lookup could return
		// the fragment shown before the last click.
		shadowOf(Looper.getMainLooper()).idle();
		return landing.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	View view(int id) {
		return content().getView().findViewById(id);
	}

	String title() {
		return ((TextView) landing.findViewById(R.id.page_title)).getText().toString();
	}

	/**
	 * Builds a real JPEG from a blank 40x40 bitmap, so code that reads or writes the image gets
	 * non-empty bytes; it serves both as scan bytes and as camera output.
	 */
	static byte[] jpeg() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	/** Taps the scan (or rescan) button and returns the capture screen's request. */
	Intent scan(View button) {
		// Clearing earlier starts means the next started-for-result intent is the one this click
		// launched.
		shadowOf(landing).clearNextStartedActivities();
		button.performClick();
		IntentForResult started = shadowOf(landing).getNextStartedActivityForResult();
		assertEquals(CaptureActivity.class.getName(), started.intent.getComponent().getClassName());
		// receiveResult later delivers the result under this same request code, so the code must
		// be the one the landing screen handles for the capture screen.
		assertEquals(49374, started.requestCode);
		return started.intent;
	}

	/**
	 * Sends back a successful capture result carrying the serial text and image bytes; the capture
	 * intent must be the one scan() returned, so Robolectric can match it to its request.
	 */
	void scanned(Intent capture, String sn) {
		shadowOf(landing).receiveResult(capture, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", sn).putExtra("SCAN_RESULT_BYTES", jpeg()));
	}

	/**
	 * The app's capture intent names an output Uri; the test writes a JPEG at that path itself and
	 * then reports RESULT_OK with an empty intent, so the photo reaches the app only through that
	 * file.
	 */
	void takePhoto() throws Exception {
		view(R.id.add_photo).performClick();
		Intent camera = shadowOf(landing).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		out.write(jpeg());
		out.close();
		shadowOf(landing).receiveResult(camera, Activity.RESULT_OK, new Intent());
	}

	/**
	 * Fills both fields and taps submit; the callers read the validation outcome from the latest
	 * toast.
	 */
	void submit(String invoice, String sn) {
		((EditText) view(R.id.invoice_number)).setText(invoice);
		((EditText) view(R.id.sn_number)).setText(sn);
		view(R.id.btn_submit).performClick();
	}

	/**
	 * Wrapped in a Callable so waitFor can poll for a toast that only appears after background
	 * work ends.
	 */
	static Callable<Boolean> toast(final String text) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Finds the row by serial number in the local store and returns null when none exists, so
	 * pollers can wait for it to appear.
	 */
	static UploadSN saved(String sn) {
		List<UploadSN> list = UploadSN.find(UploadSN.class, "serial_number=?", sn);
		return list.isEmpty() ? null : list.get(0);
	}

	@Test
	public void scannedSnIsLockedSavedWithPhotosAndUploaded() throws Exception {
		login("budi", "budi123");
		ActivityController<ActivityLanding> screen = Robolectric.buildActivity(ActivityLanding.class).setup();
		landing = screen.get();
		// The scanned text ends with a space, and the assertions below expect it trimmed.
		scanned(scan(view(R.id.btn_manual_scan)), "NXLT14AA2610001234AB02 ");
		// Turning the device recreates the screen; the scanned entry stays.
		landing = screen.recreate().get();
		assertTrue(content() instanceof FragmentInputManual);
		EditText sn = (EditText) view(R.id.sn_number);
		assertEquals("NXLT14AA2610001234AB02", sn.getText().toString());
		// A scanned SN is shown disabled and the page carries the scan title, unlike the
		// cancelled-scan case in the next test.
		assertFalse(sn.isEnabled());
		assertEquals("INPUT Data", title());

		takePhoto();
		((EditText) view(R.id.invoice_number)).setText("INV-001");
		view(R.id.btn_submit).performClick();
		// The upload runs asynchronously; the wait succeeds once the saved row's status becomes
		// "1", within 10 seconds.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				UploadSN u = saved("NXLT14AA2610001234AB02");
				return u != null && "1".equals(u.status);
			}
		}, 10000));
		UploadSN u = saved("NXLT14AA2610001234AB02");
		assertEquals("Scan", u.inputType);
		assertEquals("P001", u.partnerId);
		assertEquals("INV-001", u.invoiceNumber);
		assertTrue(FormUtils.getFile(u.getPhotoProductName()).length() > 0);
		assertTrue(FormUtils.getFile(u.getPhotoBarcodeName()).length() > 0);
		// Each submission raises a per-partner counter keyed as "counter" plus the partner id, so
		// one submit gives 1.
		assertEquals(1, new AppPreferences(landing).getPrefInt("counterP001"));

		Dialog status = ShadowDialog.getLatestDialog();
		assertTrue(status.isShowing());
		// Child 1 of the status switcher together with a hidden resync button marks the success
		// state; Cek Status closes the dialog and opens the status list.
		assertEquals(1, ((ViewSwitcher) status.findViewById(R.id.switcher_status)).getDisplayedChild());
		assertEquals(View.GONE, status.findViewById(R.id.resync).getVisibility());
		status.findViewById(R.id.cek_status).performClick();
		assertFalse(status.isShowing());
		assertTrue(content() instanceof FragmentCekSNID);
	}

	@Test
	public void invalidAndCancelledScansThenInputChecksInOrder() throws Exception {
		landing = login("budi", "budi123");
		// ABC-123 fails the SN format check, so a toast names it and the home fragment stays in
		// place.
		scanned(scan(view(R.id.btn_manual_scan)), "ABC-123");
		assertEquals("Format SN tidak valid: ABC-123", ShadowToast.getTextOfLatestToast());
		assertTrue(content() instanceof FragmentHome);

		// A cancelled scan still opens the form, but it is empty, enabled and titled for manual
		// input.
		shadowOf(landing).receiveResult(scan(view(R.id.btn_manual_scan)), Activity.RESULT_CANCELED, null);
		assertTrue(content() instanceof FragmentInputManual);
		assertEquals("", ((EditText) view(R.id.sn_number)).getText().toString());
		assertTrue(view(R.id.sn_number).isEnabled());
		assertEquals("INPUT Manual", title());

		view(R.id.example_photo).performClick();
		Dialog example = ShadowDialog.getLatestDialog();
		assertTrue(example.isShowing());
		example.findViewById(R.id.btnNext).performClick();
		assertFalse(example.isShowing());

		// Checks run in a fixed order: invoice, then product photo, then blank SN (a single space
		// counts as blank), then SN format. None of these failures saves a row, as the count of 0
		// confirms.
		submit("", "");
		assertEquals("Harap isi invoice number", ShadowToast.getTextOfLatestToast());
		submit("INV-002", "");
		assertEquals("Photo product tidak ada", ShadowToast.getTextOfLatestToast());
		takePhoto();
		submit("INV-002", " ");
		assertEquals("Harap isi SNID number", ShadowToast.getTextOfLatestToast());
		submit("INV-002", "12345");
		assertEquals("Format SN tidak valid: 12345", ShadowToast.getTextOfLatestToast());
		assertEquals(0, UploadSN.listAll(UploadSN.class).size());

		// Records this SN as already sent. The typed form with spaces must still match it, so
		// spaces are removed before comparing. The count stays at 1 afterwards, so the duplicate
		// adds no row.
		HomeTest.sent("P001", "72345600033", System.currentTimeMillis());
		submit("INV-002", "7234 5600 033");
		assertTrue(waitFor(toast("Produk sudah pernah discan. Periksa status produk anda di Cek Status"), 10000));
		assertEquals(1, UploadSN.listAll(UploadSN.class).size());
	}

	@Test
	public void uploadRefusedByServerShowsItsMessageAndRescanCanBeCancelled() throws Exception {
		landing = login("budi", "budi123");
		// Opens the manual form directly, without scanning.
		landing.doFragmentChange(new FragmentInputManual(), true, "Input manual");
		takePhoto();
		// The server refuses this SN: its message appears in an alert and the row stays at status
		// "0".
		submit("INV-003", "NXLT14AA2610001234AB01");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
				return alert != null && alert.isShowing() && "SN NXLT14AA2610001234AB01 sudah pernah diupload"
						.equals("" + shadowOf(alert).getMessage());
			}
		}, 10000));
		assertEquals("0", saved("NXLT14AA2610001234AB01").status);

		Dialog status = null;
		// Picks the dialog that has a rescan button from all shown dialogs; the last one still
		// showing wins.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.isShowing() && d.findViewById(R.id.rescan) != null) {
				status = d;
			}
		}
		// Rescan closes the status dialog and starts the capture screen. Cancelling that scan
		// returns to home instead of opening an empty form.
		Intent capture = scan(status.findViewById(R.id.rescan));
		assertFalse(status.isShowing());
		shadowOf(landing).receiveResult(capture, Activity.RESULT_CANCELED, null);
		assertTrue(content() instanceof FragmentHome);
	}
}
