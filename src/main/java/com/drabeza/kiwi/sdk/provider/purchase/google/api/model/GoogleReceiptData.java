package com.drabeza.kiwi.sdk.provider.purchase.google.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.util.Map;

/**
 * A Google Play receipt as Kiwi's server takes it: the purchase JSON and the sku details JSON, as
 * maps.
 */
@Keep
@KeepGettersSetters
public class GoogleReceiptData {

    /**
     * Untyped maps, holding whatever was parsed from the purchase and sku details JSON.
     */
    private Map purchase;
    private Map skuDetails;

    /**
     * Setters return this so a receipt can be built in one chain.
     */
    public GoogleReceiptData withPurchase(Map purchase) {
        this.purchase = purchase;
        return this;
    }

    public GoogleReceiptData withSkuDetails(Map skuDetails) {
        this.skuDetails = skuDetails;
        return this;
    }

    public Map getPurchase() {
        return purchase;
    }

    public Map getSkuDetails() {
        return skuDetails;
    }

    @Override
    public String toString() {
        // Prints both maps in full.
        return "GoogleReceiptData{purchase=" + purchase + ", skuDetails=" + skuDetails + '}';
    }
}
