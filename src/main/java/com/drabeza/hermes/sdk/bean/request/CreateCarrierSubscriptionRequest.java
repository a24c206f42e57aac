/*
 * Mutable holder for the data used to create a carrier subscription: phone, carrier id, SKU,
 * promotion days, user id, a PIN code and a restore flag. All fields are strings or boxed values
 * and stay null until set.
 */
package com.drabeza.hermes.sdk.bean.request;

public class CreateCarrierSubscriptionRequest {
    private static final long serialVersionUID = 1L;
    private String phone;
    private Long carrierId;
    private String sku;
    private Integer promotionDays;
    private String userId;
    /**
     * PIN code kept as a String, so leading zeros survive where a numeric type would drop them.
     */
    private String pinCode;
    /**
     * Boolean wrapper with three states: true, false, or null if never set.
     */
    private Boolean restore;

    public Boolean getRestore() {
        return restore;
    }

    public void setRestore(final Boolean restore) {
        this.restore = restore;
    }

    public String getPinCode() {
        return pinCode;
    }

    public void setPinCode(final String pinCode) {
        this.pinCode = pinCode;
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
        // Prints under the CreateSubscriptionRequest label and includes only phone, carrier, SKU,
        // promotion days and user id; pinCode and restore do not appear in the text.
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
