package com.drabeza.kiwi.sdk.subscription.model.to;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * The server's answer to a subscription: what became of it, and the subscription as the server
 * keeps it.
 */
@KeepGettersSetters
public class SubscriptionResponse {

    /**
     * Both fields stay null until set.
     */
    private Status status;
    private Subscription subscription;

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public Subscription getSubscription() {
        return subscription;
    }

    public void setSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    public enum Status {
        REGISTERED,
        RESTORED,
        PROCESSING,
        INVALID
    }
}
