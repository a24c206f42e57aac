package com.drabeza.kiwi.sdk.provider.purchase.google.api.model;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * The outcome of a Google Play subscription flow: the subscription, and whether Kiwi registered it
 * and whether it was one restored.
 */
@Keep
public class SubscriptionResult {

    private Subscription subscription;
    /**
     * Both flags start false and can only be set, never cleared.
     */
    private boolean registered;
    private boolean restored;

    /**
     * Setters return this so a result can be built in one chain.
     */
    public SubscriptionResult withSubscription(Subscription subscription) {
        this.subscription = subscription;
        return this;
    }

    public SubscriptionResult markAsRegistered() {
        this.registered = true;
        return this;
    }

    public SubscriptionResult markAsRestored() {
        this.restored = true;
        return this;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public boolean isRegistered() {
        return registered;
    }

    public boolean isRestored() {
        return restored;
    }
}
