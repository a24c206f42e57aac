/*
 * Three strings, user, code and sku, each set through its own setter; none is checked here, so a
 * null or empty PIN code goes out as given.
 */
package com.drabeza.hermes.sdk.bean.request;

/**
 * Request for checking the PIN code the user received by SMS.
 */
public class VerifyPincodeRequest {

    private String userId;
    private String pincode;
    private String sku;

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(final String pincode) {
        this.pincode = pincode;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(final String sku) {
        this.sku = sku;
    }
}
