package com.drabeza.kiwi.sdk.subscription.model.to;

import com.drabeza.kiwi.sdk.api.model.SubscriptionPlatform;
import com.drabeza.kiwi.sdk.api.model.SubscriptionType;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * Registers or restores a subscription: the store's transaction, the sku and receipt, and who asks.
 */
@KeepGettersSetters
public class SubscriptionRequest {

    private String transactionId;
    private String sku;
    private String receiptData;
    private SubscriptionPlatform subscriptionPlatform;
    private SubscriptionType subscriptionType;
    private String appInstallId;
    private String userId;

    public SubscriptionRequest withTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return this;
    }

    public SubscriptionRequest withSku(String sku) {
        this.sku = sku;
        return this;
    }

    public SubscriptionRequest withReceiptData(String receiptData) {
        this.receiptData = receiptData;
        return this;
    }

    public SubscriptionRequest withSubscriptionPlatform(SubscriptionPlatform subscriptionPlatform) {
        this.subscriptionPlatform = subscriptionPlatform;
        return this;
    }

    public SubscriptionRequest withSubscriptionType(SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
        return this;
    }

    public SubscriptionRequest withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public SubscriptionRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getSku() {
        return sku;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public SubscriptionPlatform getSubscriptionPlatform() {
        return subscriptionPlatform;
    }

    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getUserId() {
        return userId;
    }
}
