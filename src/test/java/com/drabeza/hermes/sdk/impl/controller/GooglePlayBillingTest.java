/*
 * Checks the Google Play billing path through the SDK and its controllers on a fresh init. Results
 * go into one list as text, so each test compares a single string recording every callback in
 * order. With no purchase held, setup succeeds but the purchase flow fails without a server call;
 * restore reports expired until setup has run and the store holds a purchase.
 */
package com.drabeza.hermes.sdk.impl.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import com.drabeza.hermes.HermesTestSupport;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.HermesServer;

/**
 * The Google Play wrapper and the subscription status checks end unpaid; only a purchase the
 * test adds makes the store check pass.
 */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayBillingTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final IHermesSDK hermes = HermesSDKFactory.getHermesSDK();
	/**
	 * JUnit makes a new instance for each test, so this list starts empty every time.
	 */
	private final List<String> results = new ArrayList<String>();

	@Before
	public void setUp() {
		HermesTestSupport.freshProcess();
		HermesTestSupport.init(app, null);
	}

	@Test
	public void aPurchaseFlowEndsUnpaidAndReportsNothing() {
		hermes.billingStartSetup(app, "license-key", result -> results.add("setup " + result.isSuccess()));
		assertTrue(hermes.isSubscriptionsSupported());
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		hermes.billingLaunchPurchaseFlow(activity, "playkids.monthly.unpaid", BillingIabHelperController.RC_GOOGLE_PLAY_REQUEST,
				(result, purchase) -> results.add("purchase " + result.isSuccess() + " " + purchase), "payload", null);

		// Both callbacks have already run by this line, with no waiting in between.
		assertEquals("[setup true, purchase false null]", results.toString());
		assertTrue(HermesServer.received("/subscription/google").isEmpty());
		assertTrue(hermes.isGooglePlaySubscriptionExpiredLocal(app));
	}

	@Test
	public void restoreFindsOnlyAPurchaseTheStoreHolds() {
		String sku = "playkids.monthly.restored";
		// The server receives the token, yet the local state stays expired and holds no
		// subscription.
		GooglePlaySubscriptionController.googlePlayBilling(app, sku, "token-1", "USD", "4.99");
		assertTrue(HermesServer.received("/subscription/google").get(0).body.contains("\"token\":\"token-1\""));
		assertTrue(hermes.isGooglePlaySubscriptionExpiredLocal(app));
		assertNull(hermes.getGooglePlaySubscriptionHermes(app));

		restore();
		hermes.billingStartSetup(app, "license-key", result -> { });
		restore();
		IabHelper.addPurchase(app, sku, "$4.99");
		restore();

		// First restore, before setup: expired with a GooglePlayException; after setup but with no
		// purchase: expired and no error; after addPurchase: not expired.
		assertEquals("[true GooglePlayException, true null, false null]", results.toString());
	}

	private void restore() {
		// run() executes the restore on this thread; the callback appends the expired flag and the
		// error's class name, or null when there is no error.
		new RestoreInAppBillingController(app, (expired, error) -> results.add(expired + " "
				+ (error == null ? null : error.getClass().getSimpleName()))).run();
	}
}
