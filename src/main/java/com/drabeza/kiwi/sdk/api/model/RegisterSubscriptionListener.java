package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * Told, on a background thread, how the server answered a subscription: exactly one call per
 * command.
 */
@Keep
public interface RegisterSubscriptionListener {

    /**
     * onProcessingSubscription and onError take no subscription; the other three do.
     */
    void onRegisteredSubscription(Subscription subscription);

    void onRestoredSubscription(Subscription subscription);

    void onProcessingSubscription();

    void onInvalidSubscription(Subscription subscription);

    void onError();
}
