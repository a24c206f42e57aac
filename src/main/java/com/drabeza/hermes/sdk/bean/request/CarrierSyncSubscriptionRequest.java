/*
 * Mutable holder for a subscription sync query: phone, carrier id and SKU, plus a showInactives
 * flag. The flag is a primitive boolean, so unlike the other fields it is never null and reads
 * false when its setter is not called.
 */
package com.drabeza.hermes.sdk.bean.request;

public class CarrierSyncSubscriptionRequest {

    private String phone;
    private Long carrierId;
    private String sku;
    private boolean showInactives;

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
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

    public boolean getShowInactives() {
        return showInactives;
    }

    public void setShowInactives(boolean showInactives) {
        this.showInactives = showInactives;
    }

    @Override
    public String toString() {
        // Renders all four fields, with phone and SKU wrapped in single quotes and carrierId and
        // showInactives printed bare.
        return "CarrierSyncSubscriptionRequest{"
                + ", phone='" + phone + '\''
                + ", carrierId=" + carrierId
                + ", sku='" + sku + '\'' +
                ", showInactives=" + showInactives +
                '}';
    }
}
