package com.drabeza.hermes.sdk.bean.response;

import java.util.Date;

/**
 * Answer of the deprecated carrier subscription create service, with the expiration date it
 * gives.
 */
public class CreateSubscriptionResponse extends CreateCarrierSubscriptionResponse {

    /**
     * A Date here, unlike the String in BillingPostResponse, so the JSON reader must parse it.
     */
    private Date expirationDate;

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(final Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
