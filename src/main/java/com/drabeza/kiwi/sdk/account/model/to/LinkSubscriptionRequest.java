/*
 * A chained request: each with method sets one field and returns this, so a call reads new
 * LinkSubscriptionRequest().withSubscriptionId(id).withAppInstallId(install).withUserId(user).
 */
package com.drabeza.kiwi.sdk.account.model.to;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * Asks the server to link a subscription with the user's account.
 */
@KeepGettersSetters
public class LinkSubscriptionRequest {

    /**
     * A boxed Long, so the id stays null until withSubscriptionId is called.
     */
    private Long subscriptionId;
    private String appInstallId;
    private String userId;

    /**
     * Calling it twice keeps only the last value.
     */
    public LinkSubscriptionRequest withSubscriptionId(Long subscriptionId) {
        this.subscriptionId = subscriptionId;
        return this;
    }

    public LinkSubscriptionRequest withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public LinkSubscriptionRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public Long getSubscriptionId() {
        return subscriptionId;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getUserId() {
        return userId;
    }
}
