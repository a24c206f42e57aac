/*
 * Mutable holder for the inputs of a complete carrier subscription flow: phone, carrier id, SKU,
 * promotion days, user id, a restore flag and a java.util.Observer. Every field is a boxed value
 * or an object reference, so each one stays null until its setter runs, and code reading it must
 * allow for that.
 */
package com.drabeza.hermes.sdk.bean.request;

import java.util.Observer;

public class CarrierSubscriptionCompleteFlowRequest {

    private String phone;
    /**
     * A java.util.Observer reference kept alongside the request data; this class only stores and
     * returns it and never calls update on it.
     */
    private Observer observer;
    private Long carrierId;
    private String sku;
    private Integer promotionDays;
    private String userId;
    /**
     * Boolean wrapper, so three states exist: true, false, and null when never set.
     */
    private Boolean restore;

    public Boolean getRestore() {
        return restore;
    }

    public void setRestore(final Boolean restore) {
        this.restore = restore;
    }

    public Observer getObserver() {
        return observer;
    }

    public void setObserver(final Observer observer) {
        this.observer = observer;
    }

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

    public Integer getPromotionDays() {
        return promotionDays;
    }

    public void setPromotionDays(final Integer promotionDays) {
        this.promotionDays = promotionDays;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    @Override
    public String toString() {
        // Labels the text as CreateSubscriptionRequest and lists phone, carrier, SKU, promotion
        // days and user id; the observer and the restore flag do not appear.
        return "CreateSubscriptionRequest [phone="
                + phone
                + ", carrierId="
                + carrierId
                + ", sku="
                + sku
                + ", promotionDays="
                + promotionDays
                + ", userId="
                + userId + "]";
    }
}
