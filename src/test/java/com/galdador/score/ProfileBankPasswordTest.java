/*
 * Tests the profile, about, bank account and change-password screens reached from the landing
 * drawer. open taps a menu item, settles, checks the fragment type in content_frame and returns
 * that fragment's view, and text reads a TextView by id. dialogSays and kept build conditions that
 * can be given to waitFor or run once with call(): the first checks the latest alert dialog's
 * message, the second a preference stored under prefix P. fill types the three password fields and
 * clicks save.
 */
package com.galdador.score;

import android.app.AlertDialog;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.galdador.score.profil.FragmentPassword;
import com.galdador.score.profil.FragmentProfil;
import com.galdador.score.profil.FragmentTentang;
import com.galdador.score.rekening.FragmentRekening;
import com.galdador.score.root.ActivityLanding;
import com.yk.common.AppPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ProfileBankPasswordTest extends AppTestBase {
	static final String P = "com.galdador.score.apppreferences.";

	/**
	 * Returns the fragment's root view, so later lookups stay within that screen.
	 */
	static View open(ActivityLanding landing, int menu, Class<? extends Fragment> type) throws Exception {
		landing.findViewById(menu).performClick();
		settle(500);
		Fragment f = landing.getSupportFragmentManager().findFragmentById(R.id.content_frame);
		assertTrue(type.isInstance(f));
		return f.getView();
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static Callable<Boolean> dialogSays(final String message) {
		return new Callable<Boolean>() {
			public Boolean call() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// A missing dialog gives false rather than an exception, so the condition can be
				// checked before any dialog exists.
				return d != null && message.equals(shadowOf(d).getMessage().toString());
			}
		};
	}

	static Callable<Boolean> kept(final AppPreferences pref, final String key, final String value) {
		return new Callable<Boolean>() {
			public Boolean call() {
				return value.equals(pref.getPref(P + key));
			}
		};
	}

	@Test
	public void profileAndAboutShowKeptData() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		AppPreferences pref = new AppPreferences(landing);
		// Both preferences are awaited first, so the profile and about screens read filled values
		// and not empty defaults.
		assertTrue(waitFor(kept(pref, "SHOP_SP", "Notebook"), 10000));
		assertTrue(waitFor(kept(pref, "APP_VERSION", "1.0.5"), 10000));

		View v = open(landing, R.id.menu_profil, FragmentProfil.class);
		assertEquals("Profil", text(landing.findViewById(R.id.action_bar), R.id.page_title));
		assertEquals("budi", text(v, R.id.profil_user_name));
		assertEquals("PartnerOwner", text(v, R.id.profil_user_type));
		assertEquals("Toko Maju Jaya", text(v, R.id.profil_partner));
		assertEquals("Notebook", text(v, R.id.profil_shop_sp));
		assertEquals("Toko komputer dan aksesoris", text(v, R.id.profil_shop_desc));

		v = open(landing, R.id.menu_settings, FragmentTentang.class);
		assertEquals("Versi 1.0.5", text(v, R.id.app_version));
	}

	@Test
	public void bankAccountIsFetchedAndSaved() throws Exception {
		final ActivityLanding landing = login("budi", "budi123");
		AppPreferences pref = new AppPreferences(landing);
		// The device id line includes the registration id, so the test waits until one exists
		// before opening the screen.
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return new RegisterActivity(landing).getRegistrationId().length() > 0;
			}
		}, 10000));
		final View v = open(landing, R.id.menu_rekening, FragmentRekening.class);
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return "1234567890".equals(text(v, R.id.rekening));
			}
		}, 10000));
		assertEquals("Bank Contoh", text(v, R.id.nama_bank));
		assertEquals("Budi Santoso", text(v, R.id.nama_nasabah));
		assertEquals("02 November 2026 10:15", text(v, R.id.last_update));
		assertEquals("Device id :" + new RegisterActivity(landing).getRegistrationId(), text(v, R.id.device_id));

		((EditText) v.findViewById(R.id.nama_bank)).setText("Bank Sejahtera");
		v.findViewById(R.id.save).performClick();
		assertTrue(waitFor(dialogSays("Profil sudah disimpan"), 10000));
		assertTrue(waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return !text(v, R.id.last_update).equals("02 November 2026 10:15");
			}
		}, 10000));
		assertEquals("Bank Sejahtera", pref.getPref(P + "BANK_NAME"));
		assertEquals("1234567890", pref.getPref(P + "BANK_ACCOUNT_NO"));
	}

	@Test
	public void bankAccountKeepsStoredValuesWithoutServerRecord() throws Exception {
		ActivityLanding landing = login("andi", "andi123");
		AppPreferences pref = new AppPreferences(landing);
		// This account has no server bank record, so the stored BANK_NAME is what the field shows
		// and the account number stays empty.
		pref.savePref(P + "BANK_NAME", "Bank Lama");
		View v = open(landing, R.id.menu_rekening, FragmentRekening.class);
		settle(1500);
		assertEquals("Bank Lama", text(v, R.id.nama_bank));
		assertEquals("", text(v, R.id.rekening));

		// An empty bank name must be refused without a new alert dialog: the latest dialog stays
		// the same object, even if that is null.
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) v.findViewById(R.id.nama_bank)).setText("");
		v.findViewById(R.id.save).performClick();
		settle(1500);
		assertSame(before, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void changePasswordShowsServerAnswer() throws Exception {
		ActivityLanding landing = login("budi", "budi123");
		View v = open(landing, R.id.user_id, FragmentPassword.class);
		// The wrong old password goes to the server, which answers with its own message; the right
		// one then succeeds.
		fill(v, "salah", "rahasia9", "rahasia9");
		assertTrue(waitFor(dialogSays("Password lama anda salah"), 10000));
		fill(v, "budi123", "rahasia9", "rahasia9");
		assertTrue(waitFor(dialogSays("Password sudah diubah"), 10000));
	}

	@Test
	public void passwordFieldsAreCheckedInOrder() throws Exception {
		ActivityLanding landing = login("sari", "sari123");
		View v = open(landing, R.id.user_id, FragmentPassword.class);
		// Checks run in field order and stop at the first failure, so each step fills one more
		// field. The dialog exists right after the click, so call() is used directly instead of
		// waitFor.
		fill(v, "", "", "");
		assertTrue(dialogSays("Harap isi password lama anda").call());
		fill(v, "sari123", "", "");
		assertTrue(dialogSays("Harap isi password baru anda").call());
		fill(v, "sari123", "baru1", "");
		assertTrue(dialogSays("Harap konfirmasi password baru anda").call());
		fill(v, "sari123", "baru1", "baru2");
		assertTrue(dialogSays("Password baru anda tidak sama").call());
	}

	static void fill(View v, String old, String pass, String retype) {
		((EditText) v.findViewById(R.id.old_pass)).setText(old);
		((EditText) v.findViewById(R.id.new_pass)).setText(pass);
		((EditText) v.findViewById(R.id.retype_pass)).setText(retype);
		v.findViewById(R.id.save).performClick();
	}
}
