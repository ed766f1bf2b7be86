/*
 * Unit checks of rules that need no screen: the serial number format in BaseFragment.isValidSN,
 * AppPreferences read-back across string, int and long values, and the JSON parsers for login, SN
 * status and status replies, including null results for broken bodies. Robolectric supplies the
 * application context that the preferences need.
 */
package com.galdador.score;

import com.galdador.score.POJO.Login;
import com.galdador.score.parser.ParserLogin;
import com.galdador.score.parser.ParserSNStatus;
import com.galdador.score.parser.ParserStatus;
import com.yk.common.AppPreferences;
import com.yk.common.BaseFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void snIsElevenDigitsOrTwentyTwoLettersAndDigits() {
		BaseFragment f = new BaseFragment();
		// Valid forms are 11 digits, or 22 letters and digits in either case; 22 digits alone also
		// pass.
		assertTrue(f.isValidSN("61234500011"));
		assertTrue(f.isValidSN("NXLT14AA2610001234AB01"));
		assertTrue(f.isValidSN("nxlt14aa2610001234ab01"));
		assertTrue(f.isValidSN("1234567890123456789012"));
		// Rejected: empty, 10 or 12 digits, 11 characters with a letter, 21 or 23 characters, a
		// dash or space inside, and a leading space, so the input is not trimmed.
		for (String bad : new String[] { "", "6123450001", "612345000111", "6123450001A", "NXLT14AA2610001234AB0",
				"NXLT14AA2610001234AB012", "NXLT14AA2610001234AB-1", "NXLT14AA2610001234 B01", " 61234500011" }) {
			assertFalse(bad, f.isValidSN(bad));
		}
	}

	@Test
	public void preferencesReadBackEachKindOfValue() {
		AppPreferences pref = new AppPreferences(RuntimeEnvironment.getApplication());
		// Unset keys read as an empty string, 0 and 0L rather than null.
		assertEquals("", pref.getPref("unset"));
		assertEquals(0, pref.getPrefInt("unset"));
		assertEquals(0L, pref.getPrefLong("unset"));
		// A saved int reads back both as the string "17" and as the int 17.
		pref.savePref("day", 17);
		assertEquals("17", pref.getPref("day"));
		assertEquals("17", pref.getIntPref("day"));
		assertEquals(17, pref.getPrefInt("day"));
		pref.savePref("last_sync", 1795000000000L);
		assertEquals(1795000000000L, pref.getPrefLong("last_sync"));
		assertEquals("1795000000000", pref.getPref("last_sync"));
		pref.savePref("name", "budi");
		assertEquals("budi", pref.getPref("name"));
		// A non-numeric string read as a long gives 0L instead of an exception.
		assertEquals(0L, pref.getPrefLong("name"));
		// A new AppPreferences instance sees the value, so it is stored and not held by one
		// object.
		assertEquals("budi", new AppPreferences(RuntimeEnvironment.getApplication()).getPref("name"));
	}

	@Test
	public void parsersReadGoodBodiesAndGiveNullForBrokenOnes() {
		// The unknown extra field is in the body to show that it is ignored.
		Login login = new ParserLogin("{\"checkStatus\":\"LOGGED\",\"token\":\"t1\",\"errorMessage\":null,\"userRole\":\"PartnerUser\","
				+ "\"partnerAccess\":[{\"partner_id\":\"P001\",\"partner_nama\":\"Toko Maju Jaya\"}],\"extra\":1}").getData();
		assertEquals(Login.LOGGED, login.checkStatus);
		assertEquals(Login.PARTNER_USER, login.userRole);
		assertEquals("Toko Maju Jaya", login.partnerAccess.get(0).partner_nama);

		ParserSNStatus sn = new ParserSNStatus("{\"errorMessage\":null,\"dtListSN\":[{\"serial_number\":\"61234500011\","
				+ "\"partnerid\":\"P001\",\"status\":\"NotValid\",\"notes\":\"SN tidak terdaftar\"}]}");
		assertNull(sn.wrapper.errorMessage);
		assertEquals("NotValid", sn.getData().get(0).status);
		assertEquals("SN tidak terdaftar", sn.getData().get(0).notes);
		// An error reply keeps its message in wrapper and gives an empty list, not null.
		sn = new ParserSNStatus("{\"errorMessage\":\"Token is not registered\",\"dtListSN\":[]}");
		assertEquals("Token is not registered", sn.wrapper.errorMessage);
		assertTrue(sn.getData().isEmpty());

		ParserStatus.Wrapper status = new ParserStatus("{\"Status\":\"NOT ACTIVE\",\"errorMessage\":null}").getData();
		assertEquals("NOT ACTIVE", status.Status);

		// Non-JSON bodies, truncated JSON and an empty string all give null, so callers must check
		// for null.
		String broken = "<html><body>502 Bad Gateway</body></html>";
		assertNull(new ParserLogin(broken).getData());
		assertNull(new ParserSNStatus(broken).getData());
		assertNull(new ParserSNStatus("{\"dtListSN\":").wrapper);
		assertNull(new ParserStatus(broken).getData());
		assertNull(new ParserStatus("").getData());
	}
}
