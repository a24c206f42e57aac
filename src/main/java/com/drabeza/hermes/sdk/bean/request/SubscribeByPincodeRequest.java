/*
 * Mutable holder for a PIN-based subscription request with phone, carrier id, SKU, promotion days,
 * user id, PIN and restore flag. It implements Serializable, and every field type it uses (String,
 * Long, Integer, Boolean) is itself serializable, so whole instances can be written through Java
 * object streams.
 */
package com.drabeza.hermes.sdk.bean.request;

import java.io.Serializable;

public class SubscribeByPincodeRequest implements Serializable{//NOSONAR
    /**
     * Fixed serial version keeps previously serialized instances readable after compatible field
     * changes; change it only when older serialized forms must be rejected.
     */
    private static final long serialVersionUID = 1L;
    private String phone;
    private Long carrierId;
    private String sku;
    private Integer promotionDays;
    private String userId;
    /**
     * Spelled pincode here but pinCode in CreateCarrierSubscriptionRequest, so code copying
     * between the two classes must map this field by hand.
     */
    private String pincode;
    private Boolean restore;

    public Boolean getRestore() {
        return restore;
    }

    public void setRestore(final Boolean restore) {
        this.restore = restore;
    }

    public String getPincode() {
        return pincode;
    }

    public void setPincode(final String pincode) {
        this.pincode = pincode;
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

}
