/*
 * Mutable holder for the phone, carrier id and SKU that name a carrier subscription to cancel.
 * Each field is a String or a Long, so it stays null until its setter runs, and toString renders
 * all three values as text.
 */
package com.drabeza.hermes.sdk.bean.request;

public class CarrierCancelRequest {

    private String phone;
    /**
     * Boxed Long, so an unset carrier id is null rather than 0, and unboxing it without a check
     * throws NullPointerException.
     */
    private Long carrierId;
    private String sku;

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

    public String getSku() {
        return sku;
    }

    public void setSku(final String sku) {
        this.sku = sku;
    }

    @Override
    public String toString() {
        return "CarrierCancelRequest{"
                + ", phone='" + phone + '\''
                + ", carrierId=" + carrierId
                + ", sku='" + sku + '\'' + '}';
    }
}
