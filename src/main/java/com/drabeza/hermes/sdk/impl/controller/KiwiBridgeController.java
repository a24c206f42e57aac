/*
 * Bridges subscriptions and user details from Hermes into the Kiwi SDK. migrateSubscriptions
 * fetches the Hermes subscriptions and skips any whose external transaction id already appears
 * among Kiwi's local subscriptions. It sends each remaining one down a path chosen by platform:
 * MOZCA ones are re-synced through the carrier controller, CARRIER ones go straight to
 * registerSubscription, and Google Play ones first run billing setup, whose listener builds a
 * receipt and then calls registerSubscription. Completion is kept as boolean flags in the "mypref"
 * SharedPreferences and mirrored into Kiwi's default private settings, and a Kiwi registration
 * error clears the subscription flag. migrateUserDetails copies the Hermes user's detail map into
 * those same Kiwi settings once.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.billing.IabResult;
import com.drabeza.hermes.billing.Inventory;
import com.drabeza.hermes.billing.Purchase;
import com.drabeza.hermes.billing.SkuDetails;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.request.CarrierSyncSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionInformation;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.impl.util.KiwiSDKContainer;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionCommand;
import com.drabeza.kiwi.sdk.api.model.RegisterSubscriptionListener;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionType;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GoogleReceiptData;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class KiwiBridgeController {

    /**
     * Key in "mypref" read by subscriptionsAlreadyMigrated. It is set only when every Hermes
     * subscription was counted as a success, and a Kiwi registration error resets it to false.
     */
    private static final String SUBSCRIPTIONS_MIGRATED_KEY = "subscriptions_migrated_to_kiwi";

    /**
     * Key in "mypref" for the user-details flag. Once it is true, migrateUserDetails returns at
     * once, and nothing in this class sets it back to false.
     */
    private static final String USER_DETAILS_MIGRATED_KEY = "user_details_migrated_to_kiwi";


    /**
     * Namespace of the Kiwi private settings that receive both the migration markers and the
     * copied user details.
     */
    private static final String DEFAULT_SETTINGS_NAMESPACE = "default";


    /**
     * Prefix of the Kiwi private-setting key for the subscription marker. The Kiwi application key
     * is appended, so an application key "abc" gives kiwi_subscriptions_migrated_abc.
     */
    private static final String SETTINGS_SUBSCRIPTIONS_MIGRATED = "kiwi_subscriptions_migrated_";

    /**
     * Prefix of the Kiwi private-setting key for the user-details marker, built with the
     * application key in the same way as the subscription marker.
     */
    private static final String SETTINGS_DETAILS_MIGRATED = "kiwi_details_migrated_";

    private static final String TAG = "Hermes";

    private static final Gson GSON = new Gson();

    /**
     * The anonymous TypeToken subclass keeps the generic type Map<String, String> at runtime, so
     * Gson parses MOZCA receipts into a map of strings rather than a raw map.
     */
    private static final Type RECEIPT_DATA_TYPE = new TypeToken<Map<String, String>>() {
    }.getType();


    /**
     * Direct way to register a new subscription in Kiwi. You just need to provide the following params:
     *
     * @param context                  current context
     * @param subscriptionPlatformAsString "MOZCA", "CARRIER" (mapped to SBS); any other value is treated as GOOGLE
     * @param sku                      subscription sku
     * @param receiptData              all receipt data collected after a subscription is bought
     * @param externalTransactionId    external transaction id of the subscription
     * @return if the subscription registration is processing or queued. Note that this register is asynchronous, so the result from this method only means that the
     * subscription was registered to do the process.
     */
    public static boolean registerSubscription(final Context context, final String subscriptionPlatformAsString, final String sku, final String receiptData, final String externalTransactionId) {
        // Starts as true because the Kiwi register call only queues work. Only a synchronous
        // exception below flips it to false, so true does not mean Kiwi accepted the subscription.
        boolean isProcessing = true;
        try {
            KLog.d(KiwiBridgeController.class, TAG, "Registering subscription with sku={0}, receiptData={1}, hermesSubscriptionPlatform={2}", sku, receiptData, subscriptionPlatformAsString);

            final SubscriptionPlatform subscriptionPlatform = discoverSubscriptionPlatform(subscriptionPlatformAsString);
            KLog.d(KiwiBridgeController.class, TAG, "Subscription platform discovered = {0}", subscriptionPlatform);

            // Every command is built as AUTO_RENEWABLE, whatever the platform and whether or not
            // the Hermes subscription is still active.
            final RegisterSubscriptionCommand registerSubscriptionCommand = new RegisterSubscriptionCommand().
                    withTransactionId(externalTransactionId).
                    withSubscriptionPlatform(subscriptionPlatform).
                    withSubscriptionType(SubscriptionType.AUTO_RENEWABLE).
                    withSku(sku).withReceiptData(receiptData);

            final KiwiSDK kiwiSDK = KiwiSDKContainer.getKiwiSDK(context);
            // Outcomes arrive through this listener after the method has returned. Only onError
            // does more than log.
            kiwiSDK.subscription().register(registerSubscriptionCommand, new RegisterSubscriptionListener() {
                @Override
                public void onRegisteredSubscription(Subscription subscription) {
                    KLog.d(KiwiBridgeController.class, TAG, "Subscription registered! Subscription={0}", subscription);
                }

                @Override
                public void onRestoredSubscription(Subscription subscription) {
                    KLog.d(KiwiBridgeController.class, TAG, "Subscription restored! Subscription={0}", subscription);
                }

                @Override
                public void onProcessingSubscription() {
                    KLog.d(KiwiBridgeController.class, TAG, "Subscription is being processed on kiwi!");
                }

                @Override
                public void onInvalidSubscription(Subscription subscription) {
                    KLog.d(KiwiBridgeController.class, TAG, "Subscription invalid! Subscription={0}", subscription);
                }

                // Any asynchronous failure resets both the local flag and the Kiwi marker to
                // false, even if the migration as a whole was already marked. This also applies
                // when registerSubscription is called from outside the migration.
                @Override
                public void onError() {
                    //unmark subscriptions as migrated
                    unmarkSubscriptionsAsMigrated(context);
                    KLog.e(KiwiBridgeController.class, TAG, "Error trying register the subscription. {0}", registerSubscriptionCommand);
                }
            });

        } catch (Exception e) {
            KLog.e(KiwiBridgeController.class, TAG, "Exception occurred while registering subscription on kiwi. message={0}", e.getMessage(), e);
            // Reached when building the command, getting the SDK or calling register throws. The
            // migration then counts this subscription as failed.
            isProcessing = false;
        }
        return isProcessing;
    }


    /**
     * Uses case-sensitive equals, so null, "mozca" and "GOOGLE" all fall through to GOOGLE. The
     * result is therefore always MOZCA, SBS or GOOGLE.
     */
    private static SubscriptionPlatform discoverSubscriptionPlatform(String subscriptionPlatform) {
        final SubscriptionPlatform discoveredPlatform;
        if ("MOZCA".equals(subscriptionPlatform)) {
            discoveredPlatform = SubscriptionPlatform.MOZCA;
        } else if ("CARRIER".equals(subscriptionPlatform)) {
            discoveredPlatform = SubscriptionPlatform.SBS;
        } else {
            discoveredPlatform = SubscriptionPlatform.GOOGLE;
        }
        return discoveredPlatform;
    }

    /**
     * Returns early once the flag is set, and otherwise sets the flag only when every Hermes
     * subscription is counted. For example, with three subscriptions where one is already in Kiwi,
     * one registers and one Google subscription times out, the counter ends at 2. The flag then
     * stays false, the next call tries again, and the one already in Kiwi is skipped again.
     */
    public static void migrateSubscriptions(Context context, String playLicenseKey) {
        try {

            if (subscriptionsAlreadyMigrated(context)) {
                KLog.d(KiwiBridgeController.class, TAG, "Subscriptions were already migrated to kiwi.");
                return;
            }

            // A null or empty list returns without setting the flag. A network failure and a user
            // with no subscriptions therefore both lead to another attempt on the next call.
            List<SubscriptionResponse> hermesSubscriptions = SubscriptionController.getAllSubscriptions(context);
            if (hermesSubscriptions == null || hermesSubscriptions.isEmpty()) {
                KLog.d(KiwiBridgeController.class, TAG, "Subscriptions were not found on hermes or network is unavailable.");
                return;
            }

            int successCounter = 0;

            //get local subscriptions from kiwi
            Set<Subscription> kiwiSubscriptions = KiwiSDKContainer.getKiwiSDK(context).subscription().getLocalSubscriptions();

            //register all subscription on Kiwi
            for (SubscriptionResponse hermesSubscription : hermesSubscriptions) {

                // Inactive subscriptions are only logged here. They go through the same migration
                // and are counted the same way.
                if (!hermesSubscription.isActive()) {
                    KLog.d(KiwiBridgeController.class, TAG, "Subscription is not active anymore, but it will be migrated. [sku={0}, subscriptionPlatform={1}, receiptData={2}]",
                            hermesSubscription.getExternalProductId(), hermesSubscription.getSubscriptionPlatform(), hermesSubscription.getReceiptData());
                }

                // Matching is by external transaction id only. A match counts as a success without
                // any call to Kiwi or Hermes.
                if (subscriptionAlreadyMigrated(kiwiSubscriptions, hermesSubscription)) {
                    KLog.d(KiwiBridgeController.class, TAG, "Subscription already migrated to kiwi. [sku={0}, subscriptionPlatform={1}, receiptData={2}]",
                            hermesSubscription.getExternalProductId(), hermesSubscription.getSubscriptionPlatform(), hermesSubscription.getReceiptData());
                    successCounter++;
                    continue;
                }

                // The stored platform string picks the path. The SBS and Google paths pass that
                // same string on to registerSubscription, which maps it again.
                SubscriptionPlatform subscriptionPlatform = discoverSubscriptionPlatform(hermesSubscription.getSubscriptionPlatform());
                if (subscriptionPlatform == SubscriptionPlatform.MOZCA) {
                    boolean success = migrateMozcaSubscription(context, kiwiSubscriptions, hermesSubscription);
                    successCounter = success ? successCounter + 1 : successCounter;
                } else if (subscriptionPlatform == SubscriptionPlatform.SBS) {
                    boolean success = migrateSBSSubscription(context, kiwiSubscriptions, hermesSubscription);
                    successCounter = success ? successCounter + 1 : successCounter;
                } else if (subscriptionPlatform == SubscriptionPlatform.GOOGLE) {
                    boolean success = migrateGooglePlaySubscription(context, kiwiSubscriptions, hermesSubscription, playLicenseKey);
                    successCounter = success ? successCounter + 1 : successCounter;
                } else {
                    KLog.w(KiwiBridgeController.class, TAG,
                            "Subscription is from a unknown platform unsupported for migration to kiwi.platform={}. hermesSubscription={}", subscriptionPlatform, hermesSubscription);
                }
            }

            // Comparing against the list size means that a single failed or skipped subscription
            // leaves the flag unset.
            if (successCounter == hermesSubscriptions.size()) {
                markSubscriptionsAsMigrated(context);
                return;
            }
        } catch (Exception e) {
            // An exception here, for example from getLocalSubscriptions, abandons the remaining
            // subscriptions and leaves the flag unset.
            KLog.e(KiwiBridgeController.class, TAG, "Exception occurred while migrating subscriptions to kiwi. message={0}", e.getMessage(), e);
        }
    }

    /**
     * Blocks the calling thread. It starts billing setup, whose listener does the actual
     * registration, then polls that listener once a second for up to about 60 seconds. True means
     * registerSubscription queued the Kiwi call. False covers a missing license key, setup not
     * finishing in time, a missing inventory or purchase, and an exception.
     */
    private static boolean migrateGooglePlaySubscription(final Context context, Set<Subscription> kiwiSubscriptions,
                                                         final SubscriptionResponse hermesSubscription, final String playLicenseKey) {
        try {

            // Without a license key, no billing setup is attempted and the subscription counts as
            // failed, which keeps the overall flag unset.
            if (playLicenseKey == null) {
                KLog.e(KiwiBridgeController.class, TAG, "Could not migrate a subscription without Google playLicenseKey. " +
                        "Please, provide the playLicenseKey on hermes#init due subscription migration to kiwi");
                return false;
            }

            final BillingIabHelperController billingController = BillingIabHelperController.getBillingController();

            final MyIabHelperListener onIabSetupFinishedListener = new MyIabHelperListener(context, hermesSubscription, billingController);
            // Setup is started again for each Google subscription being migrated, each time with a
            // new listener bound to that subscription.
            billingController.startSetup(context, playLicenseKey, onIabSetupFinishedListener);

            try {
                // Converting seconds to seconds leaves 60. With one sleep of one second per pass,
                // this is the number of passes, so the wait lasts about 60 seconds.
                final long timeoutInSeconds = TimeUnit.SECONDS.toSeconds(60);
                KLog.d(KiwiBridgeController.class, TAG, "Waiting setup finish for {0} seconds.", timeoutInSeconds);

                // The condition is checked before each sleep. If the listener already finished
                // during startSetup, the loop is skipped and isSuccess is returned without
                // sleeping.
                for (long i = 0; !onIabSetupFinishedListener.isFinished() && i < timeoutInSeconds; i++) {
                    try {
                        // An interrupt ends that sleep early but still uses up one of the 60
                        // passes, and the thread's interrupt status is not restored.
                        Thread.sleep(TimeUnit.SECONDS.toMillis(1));
                        if (onIabSetupFinishedListener.isFinished()) {
                            return onIabSetupFinishedListener.isSuccess();
                        }
                    } catch (InterruptedException e) {
                        //ignore
                    }
                }
                // After a timeout, success is still false unless the listener set it. A listener
                // that finishes later still registers the subscription, but this call has already
                // reported failure.
                return onIabSetupFinishedListener.isSuccess();

            } catch (Exception e) {
                KLog.e(KiwiBridgeController.class, TAG, "Error waiting for migrate GOOGLE PLAY subscription finish! message={0}.", e.getMessage(), e);
                return false;
            }


        } catch (Exception e) {
            KLog.e(KiwiBridgeController.class, TAG, "Exception occurred while migrating GOOGLE PLAY subscriptions to kiwi. message={0}", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns null when the inventory has no SkuDetails for the purchase's SKU or when either JSON
     * string fails to parse. Otherwise the receipt holds the purchase and SKU details, each parsed
     * from its original JSON into a map.
     */
    public static GoogleReceiptData buildGooglePlayReceiptData(Purchase purchase, Inventory inventory) {
        GoogleReceiptData googleReceiptData = null;
        try {
            final SkuDetails skuDetails = inventory.getSkuDetails(purchase.getSku());
            if (skuDetails != null) {
                googleReceiptData = new GoogleReceiptData()
                        .withPurchase(JsonUtils.readValue(purchase.getOriginalJson(), Map.class))
                        .withSkuDetails(JsonUtils.readValue(skuDetails.getOriginalJson(), Map.class));
                KLog.d(KiwiBridgeController.class, TAG, "GoogleReceiptData was constructed = {0}", googleReceiptData);
            } else {
                KLog.e(KiwiBridgeController.class, TAG, "SkuDetails can not be null in order to build GooglePlayReceiptData.");
            }
        } catch (Exception e) {
            KLog.e(KiwiBridgeController.class, TAG, "Error building receiptData. message={0}", e.getMessage(), e);
        }
        return googleReceiptData;
    }

    /**
     * CARRIER subscriptions go straight to Kiwi registration with the Hermes receipt data
     * unchanged. True means only that the registration was queued.
     */
    private static boolean migrateSBSSubscription(Context context, Set<Subscription> kiwiSubscriptions, SubscriptionResponse hermesSubscription) {
        KLog.d(KiwiBridgeController.class, TAG, "Migrating subscription = [sku={0}, subscriptionPlatform={1}, receiptData={2}] to kiwi.",
                hermesSubscription.getExternalProductId(), hermesSubscription.getSubscriptionPlatform(), hermesSubscription.getReceiptData());
        return registerSubscription(context, hermesSubscription.getSubscriptionPlatform(),
                hermesSubscription.getExternalProductId(),
                hermesSubscription.getReceiptData(),
                hermesSubscription.getExternalTransactionId());
    }

    /**
     * Receipt data must be a JSON object of strings containing "carrier_id" and "phone". A receipt
     * that is empty or whose carrier_id is missing or not numeric fails this subscription only, so
     * the caller goes on with the others.
     */
    private static boolean migrateMozcaSubscription(final Context context, Set<Subscription> kiwiSubscriptions, SubscriptionResponse hermesSubscription) {
        try {

            // An empty or blank receipt string makes Gson return null, so the map lookup below
            // throws and the catch returns false.
            final Map<String, String> receiptData = GSON.fromJson(hermesSubscription.getReceiptData(), RECEIPT_DATA_TYPE);

            final CarrierSyncSubscriptionRequest syncRequest = new CarrierSyncSubscriptionRequest();

            // Long.valueOf parses the carrier_id string, so "42" gives 42L. A missing value or a
            // value such as "abc" throws NumberFormatException, which the catch below handles.
            syncRequest.setCarrierId(Long.valueOf(receiptData.get("carrier_id")));
            syncRequest.setPhone(receiptData.get("phone"));
            syncRequest.setSku(hermesSubscription.getExternalProductId());
            syncRequest.setShowInactives(true);

            // This path registers nothing with Kiwi itself; it re-syncs the subscription on
            // Hermes. Any non-null response counts as success, whatever it contains.
            final CarrierSubscriptionInformation syncResponse = CarrierSubscriptionController.carrierSyncSubscription(context, syncRequest);
            boolean success=true;
            if (syncResponse == null) {
                success=false;
                KLog.e(KiwiBridgeController.class, TAG, "The subscription was not synchronized on hermes.");
            }
            return success;
        } catch (Exception e) {
            KLog.e(KiwiBridgeController.class, TAG, "Exception occurred while migrating MOZCA subscription to kiwi. message={0}", e.getMessage(), e);
            return false;
        }
    }

    /**
     * Gives false when the key has never been written, so a fresh install always attempts the
     * migration.
     */
    public static boolean subscriptionsAlreadyMigrated(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(SUBSCRIPTIONS_MIGRATED_KEY, false);
    }

    /**
     * Writes the local flag first with apply, which updates memory at once and writes to disk
     * later. A failure in the Kiwi settings update below still leaves the migration marked
     * locally.
     */
    private static void markSubscriptionsAsMigrated(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean(SUBSCRIPTIONS_MIGRATED_KEY, true).apply();


        try {
            final KiwiSDK kiwiSDK = KiwiSDKContainer.getKiwiSDK(context);
            final PrivateSettings kiwiPrivateSettings = kiwiSDK.user().retrieveLocalPrivateSettings(DEFAULT_SETTINGS_NAMESPACE).get();
            // The marker is stored as the string "true" under the prefix plus the current Kiwi
            // application key, so each application key has its own marker.
            kiwiPrivateSettings.put(SETTINGS_SUBSCRIPTIONS_MIGRATED + kiwiSDK.config().getApplicationKey(), "true");
            kiwiPrivateSettings.saveInBackground();
        } catch (Exception e) {
            KLog.e(KiwiBridgeController.class, TAG, "Error marking 'subscription as migrated' on kiwi private settings. message={0}", e.getMessage(), e);
        }
    }

    private static void unmarkSubscriptionsAsMigrated(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean(SUBSCRIPTIONS_MIGRATED_KEY, false).apply();


        // Getting the SDK sits outside the try, so an exception from it reaches onError's caller
        // instead of being logged here. By then the local flag has already been reset.
        final KiwiSDK kiwiSDK = KiwiSDKContainer.getKiwiSDK(context);
        try {
            final PrivateSettings kiwiPrivateSettings = kiwiSDK.user().retrieveLocalPrivateSettings(DEFAULT_SETTINGS_NAMESPACE).get();
            kiwiPrivateSettings.put(SETTINGS_SUBSCRIPTIONS_MIGRATED + kiwiSDK.config().getApplicationKey(), "false");
            kiwiPrivateSettings.saveInBackground();
        } catch (Exception e) {
            KLog.e(KiwiBridgeController.class, TAG, "Error unmarking 'subscription as migrated' on kiwi private settings. message={0}", e.getMessage(), e);
        }
    }

    /**
     * Linear scan over Kiwi's local subscriptions. A null set or a null Hermes transaction id
     * never matches, and Kiwi entries without a transaction id are skipped.
     */
    private static boolean subscriptionAlreadyMigrated(Set<Subscription> kiwiSubscriptions, SubscriptionResponse hermesSubscription) {
        if (kiwiSubscriptions != null) {
            for (Subscription kiwiSubscription : kiwiSubscriptions) {
                if (kiwiSubscription.getExternalTransactionId() != null && kiwiSubscription.getExternalTransactionId().equals(hermesSubscription.getExternalTransactionId())) {
                    return true;
                }
            }
        }
        return false;
    }

    public static void migrateUserDetails(Context context) {
        try {
            if (userDetailsAlreadyMigrated(context)) {
                KLog.d(KiwiBridgeController.class, TAG, "UserDetails were already migrated to kiwi.");
                return;
            }

            // A null user returns without marking anything, so a later call tries again.
            UserObject hermesUser = UserController.getUser();
            if (hermesUser == null) {
                KLog.d(KiwiBridgeController.class, TAG, "User were not found on hermes or network is unavailable.");
                return;
            }

            // A user with no details counts as migrated without touching Kiwi, so this check is
            // never repeated for that install.
            if (hermesUser.getUserDetails() == null || hermesUser.getUserDetails().isEmpty()) {
                KLog.d(KiwiBridgeController.class, TAG, "User has not UserDetails. Marking as migrated.");
                markUserDetailsAsMigrated(context);
                return;
            }

            final KiwiSDK kiwiSDK = KiwiSDKContainer.getKiwiSDK(context);
            final PrivateSettings kiwiPrivateSettings = kiwiSDK.user().retrieveLocalPrivateSettings(DEFAULT_SETTINGS_NAMESPACE).get();

            // Each Hermes detail goes into the default namespace under its own key, alongside the
            // migration markers.
            for (Map.Entry<String, String> userDetailsEntry : hermesUser.getUserDetails().entrySet()) {
                kiwiPrivateSettings.put(userDetailsEntry.getKey(), userDetailsEntry.getValue());
            }
            // The details marker is saved in the same background save as the copied details.
            kiwiPrivateSettings.put(SETTINGS_DETAILS_MIGRATED + kiwiSDK.config().getApplicationKey(), "true");
            kiwiPrivateSettings.saveInBackground();

            KLog.d(KiwiBridgeController.class, TAG, "UserDetails were migrated to kiwi successfully");
            // The local flag is set right after the background save is queued, not after it
            // completes. An exception in any earlier step leaves the flag unset.
            markUserDetailsAsMigrated(context);

        } catch (Exception e) {
            KLog.e(KiwiBridgeController.class, TAG, "Exception occurred while migrating userDetails to kiwi. message={0}", e.getMessage(), e);
        }
    }

    public static boolean userDetailsAlreadyMigrated(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        return sharedPref.getBoolean(USER_DETAILS_MIGRATED_KEY, false);
    }

    private static void markUserDetailsAsMigrated(Context context) {
        SharedPreferences sharedPref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        sharedPref.edit().putBoolean(USER_DETAILS_MIGRATED_KEY, true).apply();
    }

    /**
     * Runs once billing setup finishes, whatever the IabResult is. It then looks up the Hermes
     * SKU's purchase and registers it with Kiwi. The finished and success fields are written here
     * and read by the polling thread, so they are volatile.
     */
    private static class MyIabHelperListener implements IabHelper.OnIabSetupFinishedListener {
        private final Context context;
        private final SubscriptionResponse hermesSubscription;
        private final BillingIabHelperController billingController;
        /**
         * Set in a finally block, so the polling loop sees completion even after an early return
         * or an exception.
         */
        private volatile boolean finished;
        private volatile boolean success;

        public MyIabHelperListener(Context context, SubscriptionResponse hermesSubscription, BillingIabHelperController billingController) {
            this.context = context;
            this.hermesSubscription = hermesSubscription;
            this.billingController = billingController;
        }

        public boolean isFinished() {
            return finished;
        }

        public boolean isSuccess() {
            return success;
        }

        @Override
        public void onIabSetupFinished(IabResult result) {
            try {
                String sku = hermesSubscription.getExternalProductId();
                // Queries the inventory for this one SKU only. Each early return below leaves
                // success false, while the finally block still sets finished.
                final Inventory inventory = billingController.queryInventory(Arrays.asList(sku));
                if (inventory == null) {
                    KLog.d(this, TAG, "Inventory for sku {0} was not found!", sku);
                    return;
                }
                final Purchase purchase = inventory.getPurchase(sku);
                if (purchase == null) {
                    KLog.d(this, TAG, "Purchase for sku {0} was not found!", sku);
                    return;
                }
                // Can be null when SkuDetails are missing or parsing fails, and it is still
                // serialized and passed on to registerSubscription.
                GoogleReceiptData googleReceiptData = buildGooglePlayReceiptData(purchase, inventory);
                // Success reflects only whether registerSubscription queued the Kiwi call, not the
                // asynchronous outcome.
                success = registerSubscription(context, hermesSubscription.getSubscriptionPlatform(),
                        hermesSubscription.getExternalProductId(),
                        JsonUtils.writeValueAsString(googleReceiptData),
                        hermesSubscription.getExternalTransactionId());
            } finally {
                // Runs even when an exception propagates out of this callback, so the waiting loop
                // stops polling instead of running out its full timeout.
                finished = true;
            }
        }
    }
}
