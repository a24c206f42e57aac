/*
 * Request body for registering or restoring a subscription: the fields inherited from
 * SubscriptionCommand plus the app install id and the user id. The chainable setters return this
 * class through the generic parameter.
 */
package com.drabeza.kiwi.sdk.subscription.model.to;

import com.drabeza.kiwi.sdk.api.model.SubscriptionCommand;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * Registers or restores a subscription: the command's store transaction, sku and receipt, and who asks.
 */
@KeepGettersSetters
public class SubscriptionRequest extends SubscriptionCommand<SubscriptionRequest> {

    private String appInstallId;
    private String userId;

    public SubscriptionRequest withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public SubscriptionRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getUserId() {
        return userId;
    }
}
