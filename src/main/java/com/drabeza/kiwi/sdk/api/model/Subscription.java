/*
 * Serializable bean for one subscription, with a getter and setter per field. Equality and hashing
 * use id, external transaction id and sku only. Two copies that differ just in platform, type or
 * active flag are therefore equal and collapse to one entry in a Set, such as the one
 * FetchAccountSubscriptionsListener receives.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;

/**
 * A subscription as Kiwi's server knows it. Only an active one entitles the user.
 */
@Keep
@KeepGettersSetters
public class Subscription implements Serializable {

    /**
     * Java deserialization rejects streams written with a different value, so changing this breaks
     * reading stored instances.
     */
    private static final long serialVersionUID = 3056121750117203391L;

    private Long id;
    private String sku;
    private String externalTransactionId;
    private SubscriptionPlatform subscriptionPlatform;
    private SubscriptionType subscriptionType;
    /**
     * Boxed and nullable; BillingManager counts only Boolean.TRUE as active, so null behaves like
     * false there.
     */
    private Boolean active;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getExternalTransactionId() {
        return externalTransactionId;
    }

    public void setExternalTransactionId(String externalTransactionId) {
        this.externalTransactionId = externalTransactionId;
    }

    public SubscriptionPlatform getSubscriptionPlatform() {
        return subscriptionPlatform;
    }

    public void setSubscriptionPlatform(SubscriptionPlatform subscriptionPlatform) {
        this.subscriptionPlatform = subscriptionPlatform;
    }

    public SubscriptionType getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(SubscriptionType subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        Subscription that = (Subscription) o;
        // Each field comparison is null-safe: two nulls match, while null against a value does
        // not.
        return (id != null ? id.equals(that.id) : that.id == null)
                && (externalTransactionId != null ? externalTransactionId.equals(that.externalTransactionId) : that.externalTransactionId == null)
                && (sku != null ? sku.equals(that.sku) : that.sku == null);
    }

    @Override
    public int hashCode() {
        // A null field adds 0. For example, id 1L with the other two fields null gives 31 * (31 *
        // 1 + 0) + 0 = 961.
        int result = id != null ? id.hashCode() : 0;
        result = 31 * result + (externalTransactionId != null ? externalTransactionId.hashCode() : 0);
        result = 31 * result + (sku != null ? sku.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Prints every field, including those that equals ignores.
        return "Subscription{id=" + id + ", sku='" + sku + "', externalTransactionId='" + externalTransactionId
                + "', subscriptionPlatform=" + subscriptionPlatform + ", subscriptionType=" + subscriptionType
                + ", active=" + active + '}';
    }
}
