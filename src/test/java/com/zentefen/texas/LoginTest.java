/*
 * Checks that the login typed into the game is stored in shared preferences and read back after a
 * simulated restart by both GameInstance and GSAccount, and that a stored value which cannot be
 * decrypted is wiped. restart clears both singletons' static state through reflection and reloads
 * it, so every read after a restart comes from storage. It also checks that Base64Coder round
 * trips under both of its mappings.
 */
package com.zentefen.texas;

import static org.junit.Assert.*;

import android.content.SharedPreferences;

import com.sylelor.GSAccount;
import com.zentefen.ToolBox.Base64Coder;

import org.junit.Test;

public class LoginTest extends GameTestBase {

	@Test
	public void rememberedLoginSurvivesRestart() throws Exception {
		startGame();
		// the account as typed with spaces around it is kept trimmed; the password as is
		jni(GameInstance.class, "updateRememberedAccountPassword_", " alice ", " pw\t1 ");
		SharedPreferences sp = GameInstance.getSharedInstance().getSharedPreferences();
		// Key "c" holds the stored login, and the account is not kept there as plain Base64 of its
		// text.
		assertFalse(sp.getString("c", "").contains(Base64Coder.encodeString("alice")));
		restart();
		assertEquals("alice", jni(GameInstance.class, "getRememberedAccount_"));
		assertEquals(" pw\t1 ", jni(GameInstance.class, "getRememberedPassword_"));
		assertEquals("alice", GSAccount.getAccount());

		// A change made through GSAccount is seen by GameInstance after a restart, so both read
		// the same stored value.
		GSAccount.updateAccountPassword("bob", "secret");
		restart();
		assertEquals("bob", GSAccount.getAccount());
		assertEquals("secret", GSAccount.getPassword());
		assertEquals("bob", jni(GameInstance.class, "getRememberedAccount_"));

		// a cipher that no longer decrypts is cleared and nothing is remembered
		sp.edit().putString("c", "bm90IGEgY2lwaGVy").commit();
		restart();
		// The bad value is replaced by an empty string rather than removed, since a null default
		// would otherwise come back.
		assertEquals("", sp.getString("c", null));
		assertEquals("", jni(GameInstance.class, "getRememberedAccount_"));
		// The same wipe is checked on GSAccount's own load path, without GameInstance reading the
		// value first.
		sp.edit().putString("c", "bm90IGEgY2lwaGVy").commit();
		GSAccount.loadDeviceAndAccountInfo();
		assertEquals("", sp.getString("c", null));
		assertEquals("", GSAccount.getAccount());
	}

	@Test
	public void base64RoundTripsUnderEachMapping() {
		byte[] bytes = {(byte) 0xfb, (byte) 0xff, 0x3e};
		// The expected strings differ only where one mapping uses - and _ and the other uses + and
		// /; these bytes make both characters appear.
		Base64Coder.setMapType(true);
		assertEquals("-_8-", new String(Base64Coder.encode(bytes)));
		assertArrayEquals(bytes, Base64Coder.decode("-_8-"));
		// A non-ASCII character checks that encodeString and decodeString agree on the text
		// encoding.
		assertEquals("\u724c ok?", Base64Coder.decodeString(Base64Coder.encodeString("\u724c ok?")));
		Base64Coder.setMapType(false);
		assertEquals("+/8+", new String(Base64Coder.encode(bytes)));
		assertArrayEquals(bytes, Base64Coder.decode("+/8+"));
		assertEquals("\u724c ok?", Base64Coder.decodeString(Base64Coder.encodeString("\u724c ok?")));
	}

	/** A new process: both singletons read the stored login again. */
	private void restart() throws Exception {
		setStatic(GameInstance.class, "sharedInstance", null);
		GameInstance.getSharedInstance().setApplicationContext(game);
		for (String f : new String[] {"sAccount", "sPassword", "accountBase64", "passwordBase64", "deviceUUIDBase64"}) {
			// Fields whose names start with s get an empty string and the others get null, so
			// loadDeviceAndAccountInfo starts without any value set earlier in the test.
			setStatic(GSAccount.class, f, f.startsWith("s") ? "" : null);
		}
		GSAccount.loadDeviceAndAccountInfo();
	}
}
