package com.drabeza.kiwi.sdk;

import android.os.Looper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import standin.KiwiServer;
import standin.StandIns;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the stand-ins and forgets Kiwi's process-wide singletons (which keep the context of an
 * earlier test), so each test starts as a fresh process.
 */
public final class KiwiTestSupport {

    /**
     * Names are relative to com.drabeza.kiwi.sdk. Each class needs a static field named
     * "instance", or freshProcess throws. A singleton missing from this list keeps an earlier
     * test's context.
     */
    private static final String[] SINGLETONS = {
            "api.KiwiSDK", "event.EventManager", "event.EventBroadcaster", "context.config.AppConfig",
            "context.media.MediaInfoProvider", "session.SessionManager", "sync.buffer.SyncBuffer",
            "util.database.LocalDatabaseHelper", "context.user.UserContext", "context.device.DeviceInfo",
            "user.UserInfoProvider", "billing.BillingManager", "context.auth.AuthStore",
            "context.account.AccountStorage", "account.AccountService", "user.service.AppInstallValidator",
            "feedback.FeedbackManager", "provider.purchase.google.api.impl.KiwiPurchaseGooglePlayImpl"};

    private KiwiTestSupport() {
    }

    public static void freshProcess() throws Exception {
        StandIns.start();
        KiwiServer.reset();
        for (String name : SINGLETONS) {
            Field instance = Class.forName("com.drabeza.kiwi.sdk." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            // The field is static, so the target object passed is null.
            instance.set(null, null);
        }
    }

    /** Waits up to 10 s for the condition, running the main looper meanwhile. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        // 200 rounds of 50 ms give the 10 s. Both looper time and wall time advance, so posted
        // tasks and background threads each get to run.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        // Checked once more after the loop, so a condition met during the last round still passes.
        assertTrue("condition not met in time", condition.getAsBoolean());
    }
}
