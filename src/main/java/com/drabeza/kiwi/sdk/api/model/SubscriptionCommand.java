/*
 * Fluent base for subscription commands. The self-bounded type T lets every with method return the
 * concrete subclass, so a chain started on RegisterSubscriptionCommand keeps that type to the end.
 * Fields are set through the with methods and read through getters, with no validation or
 * defaults.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * What registering or restoring a subscription sends: the store's transaction id, the sku, the
 * store receipt and the platform and type of the subscription.
 */
@KeepGettersSetters
public abstract class SubscriptionCommand<T extends SubscriptionCommand<T>> {

    private String transactionId;
    private String sku;
    private String receiptData;
    private SubscriptionPlatform subscriptionPlatform;
    private SubscriptionType subscriptionType;

    @SuppressWarnings("unchecked")
    private T self() {
        // The unchecked cast holds when a subclass passes itself as T, as both
        // RegisterSubscriptionCommand and RestoreSubscriptionCommand do.
        return (T) this;
    }

    public T withTransactionId(String transactionId) {
        this.transactionId = transactionId;
        return self();
    }

    public T withSku(String sku) {
        this.sku = sku;
        return self();
    }

    public T withReceiptData(String receiptData) {
        this.receiptData = receiptData;
        return self();
    }

    public T withSubscriptionPlatform(SubscriptionPlatform subscriptionPlatform) {
        this.subscriptionPlatform = subscriptionPlatform;
        return self();
    }

    public T withSubscriptionType(SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
        return self();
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

    @Override
    public String toString() {
        // getSimpleName gives the concrete subclass name, such as RegisterSubscriptionCommand, and
        // every field follows it.
        return getClass().getSimpleName() + "{transactionId='" + transactionId + "', sku='" + sku + "', receiptData='"
                + receiptData + "', subscriptionPlatform=" + subscriptionPlatform + ", subscriptionType=" + subscriptionType + '}';
    }
}
