package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of the legacy billing event.
 */
public class BillingResponse {

    /**
     * Primitive, so an answer without success reads as false.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
