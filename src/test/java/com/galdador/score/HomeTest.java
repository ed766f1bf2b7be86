/*
 * Drives the home screen after a real login against the stub servers. It checks that the banner
 * pager loads two banners and turns pages on its own, and that the share, read-more, report and
 * join buttons work. It also checks that the default banner is used when no banner is published,
 * and that uploaded serial numbers are reset once. The helpers content and home idle the main
 * looper before reading the fragment in content_frame, so each lookup sees pending fragment
 * changes applied. Each test sets landing through login before calling a helper, because the
 * helpers read it.
 */
package com.galdador.score;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.galdador.score.POJO.Banner;
import com.galdador.score.POJO.UploadSN;
import com.galdador.score.report.FragmentReport;
import com.galdador.score.root.ActivityLanding;
import com.galdador.score.root.FragmentHome;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.StubServers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Calendar;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HomeTest extends AppTestBase {

	/**
	 * Expected banner texts in pager order: PROMO1 at position 0 and PROMO2 at position 1.
	 */
	static final String PROMO1 = "Jual 10 notebook di bulan Desember dan dapatkan bonus CN.";
	static final String PROMO2 = "Setiap penjualan monitor M24 mendapat poin ganda.";

	ActivityLanding landing;

	/**
	 * Idling first runs queued fragment transactions; without it, a menu tap would still show the
	 * previous fragment here.
	 */
	Fragment content() {
		shadowOf(Looper.getMainLooper()).idle();
		return landing.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	/**
	 * The lookup goes through the current fragment's view, so an id only resolves on the screen
	 * now shown.
	 */
	View home(int id) {
		return content().getView().findViewById(id);
	}

	/**
	 * Waits until the adapter holds exactly two banners. The pager is captured once, so if the
	 * screen changes later, this reference still points at the old pager.
	 */
	ViewPager bannersLoaded() throws Exception {
		assertTrue(content() instanceof FragmentHome);
		final ViewPager pager = (ViewPager) home(R.id.pager);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return pager.getAdapter().getCount() == 2;
			}
		}, 10000));
		return pager;
	}

	String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void bannersWithTextShareReadMoreAndReport() throws Exception {
		landing = login("sari", "sari123");
		ViewPager pager = bannersLoaded();
		pager.setCurrentItem(0);
		// Each seven-second idle moves one page: from 0 to 1, then from the last page back round
		// to 0.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(1, pager.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
		assertEquals(0, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertEquals(PROMO2, text(home(R.id.content)));
		pager.setCurrentItem(0);
		assertEquals(PROMO1, text(home(R.id.content)));
		// This account sees the join button hidden, while the owner account in the next test sees
		// it.
		assertEquals(View.GONE, home(R.id.btn_join).getVisibility());

		// Cleared so that getNextStartedActivity returns the share chooser and not an activity
		// started earlier, such as during login.
		shadowOf(landing).clearNextStartedActivities();
		home(R.id.btn_share).performClick();
		Intent chooser = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser carries the real SEND intent in EXTRA_INTENT, so the text is read from that
		// inner intent.
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("Promo akhir tahun untuk partner SCORE", send.getStringExtra(Intent.EXTRA_TEXT));

		home(R.id.btn_read_more).performClick();
		Intent view = shadowOf(landing).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://www.partner-portal.example/promo/1", view.getDataString());

		home(R.id.btn_lihat_report).performClick();
		assertTrue(content() instanceof FragmentReport);
	}

	/**
	 * Checks the dialog for an already joined promo: it has no cancel button, shows the promo text
	 * and offers only OK, which is clicked so the next step starts with the dialog closed.
	 */
	void assertAlreadyJoinedDialog(String description) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(dialog.findViewById(R.id.cancel));
		assertEquals(description, text(dialog.findViewById(R.id.value)));
		dialog.findViewById(R.id.ok).performClick();
	}

	@Test
	public void ownerJoinsPromoOnceThenSeesAlreadyJoined() throws Exception {
		landing = login("budi", "budi123");
		ViewPager pager = bannersLoaded();
		assertEquals(View.VISIBLE, home(R.id.btn_join).getVisibility());
		pager.setCurrentItem(1);
		// Position 1 makes the join apply to PROMO2, whose text the confirmation dialog repeats.
		home(R.id.btn_join).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(PROMO2, text(dialog.findViewById(R.id.value)));
		dialog.findViewById(R.id.ok).performClick();
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "Sukses mengikuti promo".equals(ShadowToast.getTextOfLatestToast());
			}
		}, 10000));

		pager.setCurrentItem(1);
		home(R.id.btn_join).performClick();
		assertAlreadyJoinedDialog(PROMO2);

		// Clearing the stored banners and reopening home forces a reload; the already-joined
		// answer must still come back, so it cannot rest on the local banner rows.
		Banner.deleteAll(Banner.class);
		landing.findViewById(R.id.menu_home).performClick();
		pager = bannersLoaded();
		pager.setCurrentItem(1);
		home(R.id.btn_join).performClick();
		assertAlreadyJoinedDialog(PROMO2);
	}

	@Test
	public void emptyBannerListKeepsTheDefaultBanner() throws Exception {
		// Copies the four stub data files into a temp folder with each exact "published": true
		// text turned to false, then points the stub servers at that folder through the
		// score.stubdata property.
		File data = Files.createTempDirectory("stubdata").toFile();
		for (String name : new String[] { "users.json", "serials.json", "reports.json", "content.json" }) {
			String json = new String(Files.readAllBytes(new File("stubs/data", name).toPath()), StandardCharsets.UTF_8);
			Files.write(new File(data, name).toPath(), json.replace("\"published\": true", "\"published\": false")
					.getBytes(StandardCharsets.UTF_8));
		}
		System.setProperty("score.stubdata", data.getPath());
		try {
			// Reset comes after the property is set, so the stub servers start from the copied
			// data.
			StubServers.reset();
			landing = login("budi", "budi123");
			// With no banner loaded, the join button acts on the default banner, and exactly one
			// dialog names it.
			home(R.id.btn_join).performClick();
			assertEquals(1, dialogsWith("Ini adalah default banner").size());
		} finally {
			System.clearProperty("score.stubdata");
		}
	}

	/**
	 * Saves an upload row with status "1", using savedAt as both the invoice date and saved_at, so
	 * the row's age is set by one value.
	 */
	static UploadSN sent(String partner, String sn, long savedAt) {
		UploadSN u = new UploadSN();
		u.partnerId = partner;
		u.serialNumber = sn;
		u.invoiceNumber = "INV-" + sn;
		u.invoiceDate = savedAt;
		u.inputType = "Manual";
		u.status = "1";
		u.saved_at = savedAt;
		u.save();
		return u;
	}

	static String status(UploadSN u) {
		return UploadSN.findById(UploadSN.class, u.getId()).status;
	}

	@Test
	public void uploadsSinceDecember2016AreResetOnceWhenServerHasNoResetStatus() throws Exception {
		// Calendar months count from zero, so index 10 here and index 11 below are the two months
		// next to the dec2016 boundary; dec2016 sits one second past its midnight.
		Calendar nov2016 = Calendar.getInstance();
		nov2016.set(2016, 10, 15);
		Calendar dec2016 = Calendar.getInstance();
		dec2016.set(2016, 11, 1, 0, 0, 1);
		// Of the four rows, only firstDay and recent are both P001 and on or after dec2016, so
		// only they should turn "0"; old is earlier and otherPartner is P002, so both keep "1".
		UploadSN firstDay = sent("P001", "72345600022", dec2016.getTimeInMillis());
		final UploadSN recent = sent("P001", "72345600033", System.currentTimeMillis());
		UploadSN old = sent("P001", "72345600044", nov2016.getTimeInMillis());
		UploadSN otherPartner = sent("P002", "72345600055", System.currentTimeMillis());
		landing = login("budi", "budi123");
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(status(recent));
			}
		}, 10000));
		assertEquals("0", status(firstDay));
		assertEquals("1", status(old));
		assertEquals("1", status(otherPartner));

		// Setting recent back to "1" and reloading home checks that the reset runs once: a second
		// pass would turn it to "0" again.
		recent.status = "1";
		recent.save();
		landing.findViewById(R.id.menu_home).performClick();
		bannersLoaded();
		settle(1000);
		assertEquals("1", status(recent));
	}
}
