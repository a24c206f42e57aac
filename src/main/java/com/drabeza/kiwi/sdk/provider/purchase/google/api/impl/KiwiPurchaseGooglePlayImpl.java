/*
 * Implements the Google Play subscription API on top of an IabHelper and forwards completed
 * purchases to the Kiwi SDK. setupBilling creates the helper and has to run first, because every
 * other method calls into mHelper; waitSetupFinish and isSetupFinished report whether its setup
 * callback has fired. When a purchase or a restore query reports back, the work moves to a single
 * background thread. That thread re-queries the inventory for the SKU's details, builds a JSON
 * receipt and sends a register or restore command to the SDK. The SDK's outcome is then passed to
 * the app's listener as success, invalid or error.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.api.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionType;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.KiwiPurchaseGooglePlay;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.FetchGooglePlaySubscriptionsListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlaySubscriptionFlowFinishedListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GoogleReceiptData;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.SubscriptionResult;
import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.IabHelper;
import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.IabResult;
import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.Inventory;
import com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model.Purchase;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * A single instance is shared through getInstance, so its helper, setup flag and executor are
 * process-wide state.
 */
public class KiwiPurchaseGooglePlayImpl implements KiwiPurchaseGooglePlay {

    /**
     * Same tag as the null implementation, so both write their logs under one tag.
     */
    private static final String TAG = "KIWI_SDK_PP_GP";

    /**
     * Created by the first getInstance call that has a non-null SDK; later calls return it and
     * ignore their arguments.
     */
    private static KiwiPurchaseGooglePlayImpl instance;

    private final Context context;
    private final KiwiSDK kiwiSDK;

    /**
     * One worker thread runs every post-callback task from the purchase and restore flows, so
     * those tasks run one at a time in the order they were submitted.
     */
    private Executor asyncExecutor = Executors.newSingleThreadExecutor();

    /**
     * Set to true when the setup callback fires, whatever IabResult it carries, so it marks
     * completion rather than success; setupBilling resets it to false.
     */
    private boolean setupFinished;

    /**
     * Null until setupBilling runs; methods that use it before then get a NullPointerException,
     * which each of them catches and logs.
     */
    private IabHelper mHelper;

    private KiwiPurchaseGooglePlayImpl(Context context, KiwiSDK kiwiSDK) {
        this.context = context;
        this.kiwiSDK = kiwiSDK;
    }

    /**
     * With a null SDK and no instance yet, a fresh NullKiwiPurchaseGooglePlay is returned and
     * nothing is cached, so a later call with a real SDK still builds the real instance. Once that
     * instance exists, it is returned for any arguments, including a null SDK.
     */
    public static KiwiPurchaseGooglePlay getInstance(Context context, KiwiSDK kiwiSDK) {

        if (instance == null) {

            if (kiwiSDK == null) {
                return new NullKiwiPurchaseGooglePlay();
            }

            instance = new KiwiPurchaseGooglePlayImpl(context, kiwiSDK);
        }
        return instance;
    }

    @Override
    public void setupBilling(String base64EncodedPublicKey) {
        try {

            // A repeated call disposes the old helper before the new one replaces it.
            if (mHelper != null) {
                mHelper.dispose();
            }

            this.mHelper = new IabHelper(context, base64EncodedPublicKey);
            // Reset before startSetup so that waiters see false until this new helper's callback
            // fires, rather than a completion left over from the previous helper.
            this.setupFinished = false;
            this.mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                @Override
                public void onIabSetupFinished(IabResult result) {
                    setupFinished = true;
                }
            });

        } catch (Exception e) {
            // Failures are only logged, never rethrown, so callers learn about them only through
            // the setup flag.
            KLog.e(this, TAG, "Error when setup GooglePlayBilling. message={0}", e.getMessage(), e);
        }
    }

    @Override
    public boolean waitSetupFinish(long maxTimeout, TimeUnit timeUnit) {

        try {

            // toSeconds truncates: 2500 ms gives 2, which allows at most two one-second sleeps,
            // while 500 ms gives 0 and takes the early return below.
            long time = timeUnit.toSeconds(maxTimeout);
            KLog.d(this, TAG, "Waiting setup finish for {0} seconds .", time);

            // A zero or negative wait returns the current flag at once, without sleeping.
            if (time <= 0) {
                KLog.w(this, TAG, "Invalid value for wait time! time={0}, timeUnit={1}.", maxTimeout, timeUnit);
                return setupFinished;
            }

            // Polls once per second and checks the flag both in the loop condition and after each
            // sleep, so a finished setup returns within about a second of its callback; otherwise
            // the loop ends after time sleeps and falls through to return the flag.
            for (long i = 0; !setupFinished && i < time; i++) {

                try {
                    // An interrupt only cuts the current sleep short; the empty catch keeps the
                    // loop going, and that pass still counts toward the limit.
                    Thread.sleep(TimeUnit.SECONDS.toMillis(1));
                    if (setupFinished) {
                        return true;
                    }
                } catch (InterruptedException e) {
                }
            }
        } catch (Exception exception) {
            KLog.e(this, TAG, "Error waiting for setup finish! message={0}.", exception.getMessage(), exception);
        }

        return setupFinished;
    }

    @Override
    public boolean isSetupFinished() {
        return setupFinished;
    }

    @Override
    public void disposePurchaseFlow() {

        try {
            // Neither nulls mHelper nor resets setupFinished, so isSetupFinished can still report
            // true afterwards.
            mHelper.dispose();
        } catch (Exception e) {
            KLog.e(this, TAG, "Error disposing GooglePlay purchase flow. message={0}.", e.getMessage(), e);
        }
    }

    @Override
    public void launchSubscriptionPurchaseFlow(final Activity activity, String productId, int requestCode,
                                               String developerPayload, final GooglePlaySubscriptionFlowFinishedListener listener) {

        KLog.d(this, TAG, "Launching purchase flow on GooglePlay! sku={0}, requestCode={1}, payload={2}.", productId,
                requestCode, developerPayload);

        try {

            mHelper.launchSubscriptionPurchaseFlow(activity, productId, requestCode,
                    new IabHelper.OnIabPurchaseFinishedListener() {
                        @Override
                        public void onIabPurchaseFinished(final IabResult result, final Purchase purchase) {

                            // The callback's work is handed to the single background thread
                            // because it calls queryInventory, which returns its Inventory
                            // directly, and then the SDK register call.
                            asyncExecutor.execute(new Runnable() {

                                @Override
                                public void run() {

                                    // A null result and a failed result both go to the else
                                    // branch, which reports onError.
                                    if (result != null && result.isSuccess()) {
                                        KLog.d(this, TAG, "onIabPurchaseFinished with success! purchase={0}", purchase.getRawJson());

                                        try {

                                            // Re-queries with details for this one SKU, because
                                            // the receipt needs the SKU details JSON as well as
                                            // the purchase JSON.
                                            Inventory inventory = mHelper.queryInventory(true, Arrays.asList(purchase.getSku()));

                                            GoogleReceiptData receipt = buildReceiptData(purchase, inventory);

                                            // The purchase token serves as the transaction id, and
                                            // platform and type are fixed to Google and
                                            // auto-renewable for every purchase made here.
                                            RegisterSubscriptionCommand registerSubscriptionCommand = new RegisterSubscriptionCommand()
                                                    .withTransactionId(purchase.getToken()).withSku(purchase.getSku())
                                                    .withReceiptData(JsonUtils.writeValueAsString(receipt))
                                                    .withSubscriptionPlatform(SubscriptionPlatform.GOOGLE)
                                                    .withSubscriptionType(SubscriptionType.AUTO_RENEWABLE);

                                            KLog.d(this, TAG, "Trying register the subscription!");

                                            // Each SDK outcome maps to the app listener:
                                            // registered and restored give onSuccess with flags
                                            // set, processing gives onSuccess with an empty
                                            // result, invalid gives onInvalid, and error gives
                                            // onError.
                                            kiwiSDK.subscription().register(registerSubscriptionCommand, new RegisterSubscriptionListener() {

                                                @Override
                                                public void onRegisteredSubscription(Subscription subscription) {
                                                    KLog.d(this, TAG, "onRegisteredSubscription. {0}", subscription);

                                                    // Exceptions thrown by the app's listener are caught
                                                    // and logged so they do not escape into the SDK's
                                                    // callback.
                                                    try {

                                                        SubscriptionResult subscriptionResult = new SubscriptionResult()
                                                                .withSubscription(subscription).markAsRegistered();

                                                        listener.onSuccess(subscriptionResult);
                                                    } catch (Exception exception) {
                                                        KLog.d(this, TAG, "Error occurred on app when handling success of kiwi register flow! message={0}",
                                                                exception.getMessage(), exception);
                                                    }

                                                }

                                                @Override
                                                public void onRestoredSubscription(Subscription subscription) {
                                                    KLog.d(this, TAG, "onRestoredSubscription. {0}", subscription);

                                                    try {

                                                        // A restored subscription carries both the
                                                        // registered and the restored flag, while a newly
                                                        // registered one carries only the registered flag.
                                                        SubscriptionResult subscriptionResult = new SubscriptionResult()
                                                                .withSubscription(subscription).markAsRegistered().markAsRestored();

                                                        listener.onSuccess(subscriptionResult);
                                                    } catch (Exception exception) {
                                                        KLog.d(this, TAG, "Error occurred on app when handling success of kiwi register flow! message={0}",
                                                                exception.getMessage(), exception);
                                                    }
                                                }

                                                @Override
                                                public void onProcessingSubscription() {
                                                    KLog.d(this, TAG, "onProcessing when trying register subscription in kiwi.");

                                                    try {

                                                        // Processing is reported as success with no
                                                        // subscription and neither flag set; the unset flags
                                                        // are the only thing that tells it apart from a
                                                        // registration.
                                                        SubscriptionResult subscriptionResult = new SubscriptionResult();

                                                        listener.onSuccess(subscriptionResult);
                                                    } catch (Exception exception) {
                                                        KLog.d(this, TAG, "Error occurred on app when handling onProcessing of kiwi register flow! message={0}",
                                                                exception.getMessage(), exception);
                                                    }
                                                }

                                                @Override
                                                public void onInvalidSubscription(Subscription subscription) {
                                                    KLog.d(this, TAG, "onInvalidSubscription. {0}", subscription);

                                                    try {
                                                        SubscriptionResult subscriptionResult = new SubscriptionResult()
                                                                .withSubscription(subscription);

                                                        // An invalid subscription is still attached to the
                                                        // result, but with no flags, and goes to onInvalid
                                                        // instead of onSuccess.
                                                        listener.onInvalid(subscriptionResult);
                                                    } catch (Exception exception) {
                                                        KLog.d(this, TAG, "Error occurred on app when handling invalidSubscription of kiwi register flow! message={0}",
                                                                exception.getMessage(), exception);
                                                    }
                                                }

                                                @Override
                                                public void onError() {
                                                    KLog.e(this, TAG, "onError - kiwi register subscription.");

                                                    try {
                                                        listener.onError();
                                                    } catch (Exception exception) {
                                                        KLog.d(this, TAG, "Error occurred on app when handling onError of kiwi register flow! message={0}",
                                                                exception.getMessage(), exception);
                                                    }
                                                }
                                            });
                                        } catch (Exception e) {
                                            // Any exception while querying, building the receipt
                                            // or starting registration lands here and is reported
                                            // as onError.
                                            KLog.e(this, TAG, "Error occurring trying register the subscription! message={0}.", e.getMessage(), e);

                                            try {
                                                listener.onError();
                                            } catch (Exception exception) {
                                                KLog.d(this, TAG, "Error occurred on app when handling onProcessing of launchSubscriptionPurchaseFlow! message={0}",
                                                        exception.getMessage(), exception);
                                            }
                                        }

                                    } else {
                                        KLog.d(this, TAG, "onIabPurchaseFinished with error!");

                                        try {
                                            listener.onError();
                                        } catch (Exception e) {
                                            KLog.d(this, TAG, "Error occurred on app when handling error of launchSubscriptionPurchaseFlow! message={0}",
                                                    e.getMessage(), e);
                                        }
                                    }

                                    KLog.d(this, TAG, "Purchase flow on GooglePlay finish!");
                                }
                            });
                        }
                    }, developerPayload);

        } catch (Exception e) {
            // Reached when mHelper is null or launching the flow throws; the listener then gets
            // onError on the calling thread instead of the background thread.
            KLog.e(this, TAG, "Error launching GooglePlay purchase flow. message={0}.", e.getMessage(), e);

            try {
                listener.onError();
            } catch (Exception exception) {
                KLog.d(this, TAG, "Error occurred on app when handling error of launchSubscriptionPurchaseFlow! message={0}",
                        exception.getMessage(), exception);
            }
        }
    }

    /**
     * Parses the raw purchase JSON and the SKU details JSON from the inventory into maps and wraps
     * both in one GoogleReceiptData, which callers serialize into the command's receipt data.
     * Exceptions, such as a parse failure, propagate to the caller, whose catch reports onError.
     */
    private GoogleReceiptData buildReceiptData(Purchase purchase, Inventory inventory) {

        GoogleReceiptData googleReceiptData = new GoogleReceiptData()
                .withPurchase(JsonUtils.readValue(purchase.getRawJson(), Map.class))
                .withSkuDetails(JsonUtils.readValue(inventory.getSkuDetails(purchase.getSku()).getRawJson(), Map.class));

        KLog.d(this, TAG, "GoogleReceiptData was constructed = {0}", googleReceiptData);

        return googleReceiptData;
    }

    @Override
    public void restoreSubscription(final String sku,
                                    final GooglePlayRestoreSubscriptionListener listener) {

        try {

            // The first query lists owned purchases in order to find the one for sku; its
            // callback's work moves to the background thread because the later steps block.
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

                @Override
                public void onQueryInventoryFinished(final IabResult result, final Inventory inv) {

                    asyncExecutor.execute(new Runnable() {

                        @Override
                        public void run() {

                            if (result != null && result.isSuccess()) {
                                KLog.d(this, TAG, "onQueryInventory successfully!");

                                // Looked up by the exact sku passed in; when there is no owned
                                // purchase for it, the listener gets onError and the task ends.
                                Purchase purchase = inv.getPurchase(sku);

                                if (purchase == null) {
                                    KLog.d(this, TAG, "User is not subscribed in sku {0} and platform {1}", sku,
                                            SubscriptionPlatform.GOOGLE);

                                    try {
                                        listener.onError();
                                    } catch (Exception e) {
                                        KLog.d(this, TAG, "Error occurred on app when handling error of restoreSubscription! message={0}",
                                                e.getMessage(), e);
                                    }
                                    return;
                                }

                                try {
                                    KLog.d(this, TAG, "Trying restore purchase with sku={0}", purchase.getSku());
                                    // A second, detailed query fetches the SKU details the receipt
                                    // needs, just as in the purchase flow.
                                    Inventory inventory = mHelper.queryInventory(true, Arrays.asList(purchase.getSku()));

                                    GoogleReceiptData receipt = buildReceiptData(purchase, inventory);

                                    // Built the same way as the register command, with the token
                                    // as transaction id, but sent through restore instead.
                                    RestoreSubscriptionCommand restoreSubscriptionCommand = new RestoreSubscriptionCommand()
                                            .withTransactionId(purchase.getToken()).withSku(purchase.getSku())
                                            .withReceiptData(JsonUtils.writeValueAsString(receipt))
                                            .withSubscriptionPlatform(SubscriptionPlatform.GOOGLE)
                                            .withSubscriptionType(SubscriptionType.AUTO_RENEWABLE);

                                    // Outcomes reach the listener in the same way as in the
                                    // purchase flow.
                                    kiwiSDK.subscription().restore(restoreSubscriptionCommand, new RestoreSubscriptionListener() {

                                        @Override
                                        public void onRegisteredSubscription(Subscription subscription) {
                                            KLog.d(this, TAG, "Subscription registered on kiwi! subscription={0}", subscription);

                                            try {

                                                SubscriptionResult subscriptionResult = new SubscriptionResult()
                                                        .withSubscription(subscription).markAsRegistered();

                                                listener.onSuccess(subscriptionResult);

                                            } catch (Exception exception) {
                                                KLog.d(this, TAG, "Error occurred on app when handling success of restoreSubscription! message={0}",
                                                        exception.getMessage(), exception);
                                            }
                                        }

                                        @Override
                                        public void onRestoredSubscription(Subscription subscription) {
                                            KLog.d(this, TAG, "Subscription restored on kiwi! subscription={0}", subscription);

                                            try {

                                                SubscriptionResult subscriptionResult = new SubscriptionResult()
                                                        .withSubscription(subscription).markAsRegistered().markAsRestored();

                                                listener.onSuccess(subscriptionResult);

                                            } catch (Exception exception) {
                                                KLog.d(this, TAG, "Error occurred on app when handling success of restoreSubscription! message={0}",
                                                        exception.getMessage(), exception);
                                            }
                                        }

                                        @Override
                                        public void onProcessingSubscription() {
                                            KLog.d(this, TAG, "Error trying restore subscription on kiwi!");

                                            try {
                                                // Processing again yields onSuccess with an empty
                                                // result and no flags.
                                                SubscriptionResult subscriptionResult = new SubscriptionResult();

                                                listener.onSuccess(subscriptionResult);

                                            } catch (Exception exception) {
                                                KLog.d(this, TAG, "Error occurred on app when handling 'processing' of restoreSubscription! message={0}",
                                                        exception.getMessage(), exception);
                                            }
                                        }

                                        @Override
                                        public void onInvalidSubscription(Subscription subscription) {
                                            KLog.d(this, TAG, "Subscription recognized as INVALID on kiwi! subscription={0}", subscription);

                                            try {

                                                SubscriptionResult subscriptionResult = new SubscriptionResult().withSubscription(subscription);

                                                listener.onInvalid(subscriptionResult);

                                            } catch (Exception exception) {
                                                KLog.d(this, TAG, "Error occurred on app when handling 'invalid' of restoreSubscription! message={0}",
                                                        exception.getMessage(), exception);
                                            }
                                        }

                                        @Override
                                        public void onError() {
                                            KLog.e(this, TAG, "Error trying restore subscription on kiwi.");

                                            try {

                                                listener.onError();

                                            } catch (Exception exception) {
                                                KLog.d(this, TAG, "Error occurred on app when handling error of restoreSubscription! message={0}",
                                                        exception.getMessage(), exception);
                                            }
                                        }
                                    });
                                } catch (Exception e) {
                                    // Covers failures in the detail query, in building the
                                    // receipt, or in the restore call.
                                    KLog.e(this, TAG, "Error occurring trying get registerAsync the subscription! message={0}.", e.getMessage(), e);
                                    try {
                                        listener.onError();
                                    } catch (Exception exception) {
                                        KLog.d(this, TAG, "Error occurred on app when handling error of restoreSubscription! message={0}",
                                                exception.getMessage(), exception);
                                    }
                                }
                            }
                        }
                    });
                }
            });
        } catch (Exception e) {

            // Reached when mHelper is null or starting the async query throws.
            KLog.e(this, TAG, "Error querying for subscriptions on Google Play. message={0}.", e.getMessage(), e);

            try {
                listener.onError();
            } catch (Exception exception) {
                KLog.d(this, TAG, "Error occurred on app when handling error of restoreSubscription! message={0}",
                        exception.getMessage(), exception);
            }
        }
    }

    @Override
    public void fetchSubscriptionsDirectly(final FetchGooglePlaySubscriptionsListener listener) {
        try {
            // Unlike restore, this callback uses no executor: it calls the listener directly on
            // whatever thread the helper reports on, passing every owned SKU in the inventory.
            mHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                @Override
                public void onQueryInventoryFinished(IabResult result, Inventory inv) {

                    if (result != null && result.isSuccess()) {
                        // A null listener is allowed; the query still runs and its result is
                        // dropped.
                        if (listener != null) {
                            listener.onSuccess(inv.getAllOwnedSkus());
                        }
                    } else {
                        if (listener != null) {
                            listener.onError();
                        }
                    }
                }
            });
        } catch (Exception e) {
            // A failure to start the query is only logged here, and the listener is not called.
            KLog.e(this, TAG, "Error querying for subscriptions on Google Play. message={0}.", e.getMessage(), e);
        }
    }

    @Override
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Starts as false, so a helper that throws, including a null one before setupBilling,
        // reports the result as not handled.
        boolean result = false;
        try {
            result = mHelper.handleActivityResult(requestCode, resultCode, data);
        } catch (Exception e) {
            KLog.e(this, TAG, "Error handling purchase flow result. message={0}.", e.getMessage(), e);
        }
        return result;
    }

}
