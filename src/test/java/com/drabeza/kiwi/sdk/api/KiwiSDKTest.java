/*
 * Checks two KiwiSDK paths on a fresh process: registering a subscription and storing private
 * settings. A registration with an empty "{}" receipt is answered as invalid: the listener gets
 * the subscription back with its transaction id and platform, nothing is stored locally and the
 * billing manager reports no subscription. Private settings are put locally, saved in the
 * background, and then found both on KiwiServer under the user id plus "/default" and in a new
 * local read. Both results arrive asynchronously, so each test polls with KiwiTestSupport.await.
 */
package com.drabeza.kiwi.sdk.api;

import android.app.Application;

import com.drabeza.kiwi.sdk.KiwiTestSupport;
import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionType;
import com.drabeza.kiwi.sdk.billing.BillingManager;
import com.drabeza.kiwi.sdk.context.user.UserContext;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import standin.KiwiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KiwiSDKTest {

    private final Application context = RuntimeEnvironment.getApplication();
    private KiwiSDK kiwi;

    @Before
    public void setUp() throws Exception {
        KiwiTestSupport.freshProcess();
        // Created after freshProcess clears the singletons, so each test gets a new instance.
        kiwi = KiwiSDK.getInstance(context);
    }

    @Test
    public void aRegisteredSubscriptionIsAnsweredByTheServerAndLeftUnpaid() throws Exception {
        // Set only by onInvalidSubscription; the await below polls for it.
        final AtomicReference<Subscription> invalid = new AtomicReference<Subscription>();

        // Every callback except onInvalidSubscription throws, so any other outcome is marked as
        // unexpected.
        kiwi.subscription().register(new RegisterSubscriptionCommand().withTransactionId("carrier-77").withSku("kiwi.weekly")
                .withReceiptData("{}").withSubscriptionPlatform(SubscriptionPlatform.SBS)
                .withSubscriptionType(SubscriptionType.AUTO_RENEWABLE), new RegisterSubscriptionListener() {
            @Override
            public void onRegisteredSubscription(Subscription subscription) {
                throw new AssertionError("registered");
            }

            @Override
            public void onRestoredSubscription(Subscription subscription) {
                throw new AssertionError("restored");
            }

            @Override
            public void onProcessingSubscription() {
                throw new AssertionError("processing");
            }

            @Override
            public void onInvalidSubscription(Subscription subscription) {
                invalid.set(subscription);
            }

            @Override
            public void onError() {
                throw new AssertionError("error");
            }
        });

        KiwiTestSupport.await(() -> invalid.get() != null);
        // The transaction id passed to register comes back as the external transaction id.
        assertEquals("carrier-77", invalid.get().getExternalTransactionId());
        assertEquals(SubscriptionPlatform.SBS, invalid.get().getSubscriptionPlatform());
        assertTrue(kiwi.subscription().getLocalSubscriptions().isEmpty());
        // The invalid answer leaves the billing manager unsubscribed.
        assertFalse(BillingManager.getInstance(context).isSubscribed());
    }

    @Test
    public void privateSettingsAreKeptOnTheDeviceAndSavedOnTheServer() throws Exception {
        // get(5, SECONDS) bounds the wait on the settings future to five seconds.
        PrivateSettings settings = kiwi.user().retrieveLocalPrivateSettings("default").get(5, TimeUnit.SECONDS);
        // The key is built from the configured application key; the assertions below spell out the
        // resulting name.
        settings.put("migrated_" + kiwi.config().getApplicationKey(), "true");
        settings.saveInBackground();

        // KiwiServer keeps settings under the user id, a slash and the settings name.
        final String key = UserContext.getInstance(context).getUserId() + "/default";
        KiwiTestSupport.await(() -> KiwiServer.privateSettings().containsKey(key));
        assertEquals("true", KiwiServer.privateSettings().get(key).get("migrated_playkids-android").getAsString());
        // A new local read returns the same value, so the put was kept on the device too.
        assertEquals("true", kiwi.user().retrieveLocalPrivateSettings("default").get(5, TimeUnit.SECONDS)
                .getSettings().get("migrated_playkids-android"));
    }
}
