/*
 * Sends install-referrer broadcasts and checks how the key in them is handled. Before the user
 * exists, the key is kept in the playkids prefs. The first launch sends the kept key to Hermes's
 * validateKey and clears it. Once the user exists, a new key is validated at once and never kept.
 * The key is read only after the referrer is URL-decoded, and only from a key= entry.
 */
package com.drabeza.playkids.receivers;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabeza.playkids.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HermesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The install referrer's key, validated with Hermes; and how the key is read. */
@RunWith(RobolectricTestRunner.class)
public class InstallReferrerReceiverTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		AppStart.freshProcess();
	}

	@Test
	public void aKeyIsValidatedAfterTheInstallOrAtOnceWhenTheUserExists() {
		// No launch has happened yet, so there is no user and the key waits in the prefs.
		assertEquals("K1", storedKeyAfter("key=K1"));
		AppStart start = AppStart.launch();
		// The launch installs the user, sends K1 for validation and clears the stored key.
		assertNull(storedKey());
		assertTrue(HermesServer.received("/validateKey").get(0).body.contains("K1"));

		// Now that the user exists, K2 goes straight to validation without being stored.
		app.sendBroadcast(referrer("key=K2"));
		start.settle();
		assertNull(storedKey());
		assertTrue(HermesServer.received("/validateKey").get(1).body.contains("K2"));
		// Validating the key does not by itself tell Unity the user is subscribed.
		assertFalse(AppStart.messages().contains("CarrierIABManager.SetSubscribed(true)"));
	}

	@Test
	public void theKeyIsReadFromTheDecodedReferrer() {
		// key%3DK3 decodes to key=K3, so K3 is stored. A referrer with no key= entry stores
		// nothing.
		assertEquals("K3", storedKeyAfter("key%3DK3"));
		assertNull(storedKeyAfter("K3"));
	}

	private String storedKeyAfter(String referrer) {
		app.sendBroadcast(referrer(referrer));
		// Idling the main looper delivers the broadcast before the prefs are read.
		shadowOf(Looper.getMainLooper()).idle();
		return storedKey();
	}

	private String storedKey() {
		return app.getSharedPreferences("playkids", Context.MODE_PRIVATE).getString("INSTALL_REFERRER_KEY", null);
	}

	private static Intent referrer(String referrer) {
		return new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", referrer);
	}
}
