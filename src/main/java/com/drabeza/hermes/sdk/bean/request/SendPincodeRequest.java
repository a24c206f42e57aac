package com.drabeza.hermes.sdk.bean.request;

/**
 * Request for sending a PIN code to a phone (the 1.0 service: phone and carrier only).
 */
public class SendPincodeRequest {

    private String phone;
    /**
     * A Long here but a String in CarrierBillingObject; convert when moving a carrier id between
     * them.
     */
    private Long carrierId;
    private String userId;

    public String getPhone() {
        return phone;
    }

    public void setPhone(final String phone) {
        this.phone = phone;
    }

    public Long getCarrierId() {
        return carrierId;
    }

    public void setCarrierId(final Long carrierId) {
        this.carrierId = carrierId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }
}
