/*
 * Drives the Google Play subscription API against the billing helper and the Kiwi server, checking
 * that neither a new purchase nor a restore ends with a paid subscription. Before each test, setUp
 * starts from a fresh process and waits until billing setup has finished, since the purchase calls
 * need it. Both tests pass an Outcome listener, which turns whichever callback fires into a
 * string. They then poll until that string is set and compare it with what the server recorded.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google;

import android.app.Activity;
import android.app.Application;

import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.kiwi.sdk.KiwiTestSupport;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.KiwiPurchaseGooglePlay;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.impl.KiwiPurchaseGooglePlayImpl;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlaySubscriptionFlowFinishedListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.SubscriptionResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.KiwiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KiwiPurchaseGooglePlayTest {

    /**
     * JUnit builds a new test instance for each test, so this holds the application of the test
     * being run.
     */
    private final Application context = RuntimeEnvironment.getApplication();
    private KiwiPurchaseGooglePlay purchases;

    @Before
    public void setUp() throws Exception {
        KiwiTestSupport.freshProcess();
        purchases = KiwiPurchaseGooglePlayImpl.getInstance(context, KiwiSDK.getInstance(context));
        purchases.setupBilling("license-key");
        // Setup must finish within one second, so a stalled setup fails here rather than in the
        // purchase calls below.
        assertTrue(purchases.waitSetupFinish(1, TimeUnit.SECONDS));
    }

    @Test
    public void aSubscriptionPurchaseEndsUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final AtomicReference<String> outcome = new AtomicReference<String>();

        // The flow ends with onError here, and nothing is sent to the server, as the two checks
        // below confirm.
        purchases.launchSubscriptionPurchaseFlow(activity, "kiwi.monthly", 1001, "payload", new Outcome(outcome));

        KiwiTestSupport.await(() -> outcome.get() != null);
        assertEquals("error", outcome.get());
        assertTrue(KiwiServer.subscriptions().isEmpty());
    }

    @Test
    public void anOwnedSubscriptionIsRestoredWithKiwiWhichFindsItUnpaid() throws Exception {
        // Registers an owned purchase with the billing helper, so the restore has a subscription
        // to send to Kiwi.
        IabHelper.addPurchase(context, "kiwi.restored", "R$ 9,90");
        final AtomicReference<String> outcome = new AtomicReference<String>();

        purchases.restoreSubscription("kiwi.restored", new Outcome(outcome));

        KiwiTestSupport.await(() -> outcome.get() != null);
        // The server records the restored sku but judges it invalid, so onInvalid fires and no
        // local subscription is kept, as the last check shows.
        assertEquals("invalid kiwi.restored", outcome.get());
        assertEquals("kiwi.restored", KiwiServer.subscriptions().values().iterator().next().get("sku").getAsString());
        assertFalse(KiwiSDK.getInstance(context).subscription().getLocalSubscriptions().iterator().hasNext());
    }

    /**
     * Implements both listener types so one class serves the purchase flow and the restore. Each
     * callback writes a distinct string, and the invalid case appends the sku so the test can tell
     * which subscription was judged.
     */
    private static class Outcome implements GooglePlaySubscriptionFlowFinishedListener, GooglePlayRestoreSubscriptionListener {

        /**
         * Shared with the test, which reads it while polling; the AtomicReference makes the
         * callback's write visible there.
         */
        private final AtomicReference<String> outcome;

        Outcome(AtomicReference<String> outcome) {
            this.outcome = outcome;
        }

        @Override
        public void onSuccess(SubscriptionResult result) {
            outcome.set("success");
        }

        @Override
        public void onInvalid(SubscriptionResult result) {
            outcome.set("invalid " + result.getSubscription().getSku());
        }

        @Override
        public void onError() {
            outcome.set("error");
        }
    }
}
