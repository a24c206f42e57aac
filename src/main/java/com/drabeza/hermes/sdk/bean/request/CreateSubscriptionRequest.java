package com.drabeza.hermes.sdk.bean.request;

import com.drabeza.hermes.sdk.enums.CurrencyEnum;

/**
 * The older carrier subscription request of the deprecated create service, which also takes the
 * price and its currency.
 */
public class CreateSubscriptionRequest extends CreateCarrierSubscriptionRequest {

    /**
     * The currency the price is in; only USD, BRL or EUR.
     */
    private CurrencyEnum currency;
    /**
     * Boxed: null means no price was given, distinct from a price of 0.
     */
    private Double price;

    public CurrencyEnum getCurrency() {
        return currency;
    }

    public void setCurrency(final CurrencyEnum currency) {
        this.currency = currency;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(final Double price) {
        this.price = price;
    }
}
