/*
 * Checks how the bridge carries Hermes data into the Kiwi SDK, reading results from KiwiServer and
 * from the flags in the "mypref" preferences. Registering and migrating return before Kiwi has
 * anything, so the tests await the KiwiServer record. The subscription migration flag is set only
 * when every item succeeds: one bad receipt leaves subscriptions_migrated_to_kiwi false while the
 * good ones still arrive.
 */
package com.drabeza.hermes.sdk.impl.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.hermes.HermesTestSupport;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.DeviceInformation;
import com.drabeza.kiwi.sdk.api.KiwiSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import standin.HermesServer;
import standin.KiwiServer;

/**
 * Hermes hands subscriptions and the user's details to Kiwi.
 */
@RunWith(RobolectricTestRunner.class)
public class KiwiBridgeControllerTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		HermesTestSupport.freshProcess();
		HermesTestSupport.init(app, null);
		prefs = app.getSharedPreferences("mypref", Context.MODE_PRIVATE);
	}

	@Test
	public void aSubscriptionIsRegisteredOnKiwi() {
		// Returns true at once; the Kiwi registration happens later, hence the await below.
		assertTrue(KiwiBridgeController.registerSubscription(app, "CARRIER", "playkids.carrier.monthly",
				"{\"carrier_id\":\"1\",\"phone\":\"5511987654321\"}", "tx-16"));

		HermesTestSupport.await(() -> KiwiServer.subscriptions().containsKey("tx-16"));
		// A CARRIER receipt reaches Kiwi with platform SBS.
		assertEquals("SBS", KiwiServer.subscriptions().get("tx-16").get("subscription_platform").getAsString());
	}

	@Test
	public void aCarrierReceiptWithoutACarrierIdFailsOnlyItsOwnMigration() {
		String userId = prefs.getString("userId", null);
		// This receipt's "{}" has no carrier_id, so it fails to migrate, while tx-10 still
		// arrives.
		HermesServer.addSubscription(userId, "playkids.carrier.monthly", "MOZCA", "{}", "tx-9");
		HermesServer.addSubscription(userId, "playkids.carrier.monthly", "CARRIER",
				"{\"carrier_id\":\"1\",\"phone\":\"5511987654321\"}", "tx-10");
		KiwiBridgeController.migrateSubscriptions(app, null);

		HermesTestSupport.await(() -> KiwiServer.subscriptions().containsKey("tx-10"));
		// One failed receipt is enough to keep the flag false.
		assertFalse(prefs.getBoolean("subscriptions_migrated_to_kiwi", false));
	}

	@Test
	public void initMigratesUserDetailsButNoSubscriptionsWhenHermesHasNone() throws Exception {
		// init has already run the user-details migration, and with no subscriptions on Hermes the
		// subscription flag stays unset.
		assertTrue(prefs.getBoolean("user_details_migrated_to_kiwi", false));
		assertFalse(prefs.getBoolean("subscriptions_migrated_to_kiwi", false));

		UserController.updatePost(new UserContext(app), null,
				new DeviceInformation().getData(app, true, Collections.singletonMap("child_age", "4")), null, null, true);
		// Removing the flag lets migrateUserDetails run again and pick up the child_age just sent
		// by updatePost.
		prefs.edit().remove("user_details_migrated_to_kiwi").commit();
		KiwiBridgeController.migrateUserDetails(app);

		assertEquals("4", KiwiSDK.getInstance(app).user().retrieveLocalPrivateSettings("default").get().getSettings()
				.get("child_age"));
		assertTrue(prefs.getBoolean("user_details_migrated_to_kiwi", false));
	}
}
