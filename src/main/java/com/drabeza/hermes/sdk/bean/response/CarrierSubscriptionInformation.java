/*
 * Gson-mapped record of one carrier subscription: price and currency, a timestamp, user and
 * application ids, product and transaction ids, status, type, platform, a sequential index,
 * receipt data and three date strings. Each field carries @SerializedName with its snake_case key,
 * so the JSON shape is fixed by the annotations rather than by the Java names. All values are
 * wrapper types or strings, so any key absent from the JSON leaves its field null. Dates stay as
 * raw strings, and nothing in this class parses them.
 */
package com.drabeza.hermes.sdk.bean.response;

import com.google.gson.annotations.SerializedName;

public class CarrierSubscriptionInformation {

    /**
     * Wrapper Double, so a price missing from the JSON stays null instead of reading 0.0, and
     * callers unboxing it must check for null first.
     */
    @SerializedName("price")
    Double price;
    /**
     * Gson writes these fields directly by reflection, so the setters below are not called during
     * deserialization, and any logic added to them would not run then.
     */
    @SerializedName("currency")
    String currency;
    @SerializedName("timestamp")
    Long timestamp;
    @SerializedName("user_id")
    String userId;
    @SerializedName("application_id")
    String applicationId;
    @SerializedName("subscription_type")
    String subscriptionType;
    /**
     * The external product and transaction ids are plain strings copied through unchanged, with no
     * format check here.
     */
    @SerializedName("external_product_id")
    String externalProductId;
    /**
     * The expiration, activation and update dates are stored as the received strings, unlike
     * SubscriptionResponse, whose getExpirationDate parses its expiration string into a Date.
     */
    @SerializedName("expiration_date")
    String expirationDate;
    @SerializedName("activated_date")
    String activatedDate;
    @SerializedName("updated_date")
    String updatedDate;
    @SerializedName("subscription_status")
    String subscriptionStatus;
    @SerializedName("external_transaction_id")
    String externalTransactionId;

    /**
     * The only field declared private; the others have package access, so classes in this package
     * can read and write them without the getters.
     */
    @SerializedName("receipt_data")
    private String receiptData;

    @SerializedName("subscription_platform")
    String subscriptionPlatform;

    /**
     * Integer wrapper, null when the sequential_index key is missing.
     */
    @SerializedName("sequential_index")
    Integer sequentialIndex;


    public Double getPrice() {
        return price;
    }

    public void setPrice(final Double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(final Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(final String userId) {
        this.userId = userId;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(final String applicationId) {
        this.applicationId = applicationId;
    }

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(final String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getExternalProductId() {
        return externalProductId;
    }

    public void setExternalProductId(final String externalProductId) {
        this.externalProductId = externalProductId;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(final String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getActivatedDate() {
        return activatedDate;
    }

    public void setActivatedDate(final String activatedDate) {
        this.activatedDate = activatedDate;
    }

    public String getUpdatedDate() {
        return updatedDate;
    }

    public void setUpdatedDate(final String updatedDate) {
        this.updatedDate = updatedDate;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(final String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getExternalTransactionId() {
        return externalTransactionId;
    }

    public void setExternalTransactionId(final String externalTransactionId) {
        this.externalTransactionId = externalTransactionId;
    }

    public String getSubscriptionPlatform() {
        return subscriptionPlatform;
    }

    public void setSubscriptionPlatform(final String subscriptionPlatform) {
        this.subscriptionPlatform = subscriptionPlatform;
    }

    public Integer getSequentialIndex() {
        return sequentialIndex;
    }

    public void setSequentialIndex(final Integer sequentialIndex) {
        this.sequentialIndex = sequentialIndex;
    }

    public String getReceiptData() {
        return receiptData;
    }

    public void setReceiptData(final String receiptData) {
        this.receiptData = receiptData;
    }

    @Override
    public String toString() {
        // Prints every field, userId and receiptData included, in plain text; sequentialIndex is
        // wrapped in quotes like the string fields even though it is a number.
        return "CarrierSubscriptionInformation{" +
                "price=" + price + ", " +
                "currency='" + currency + "', " +
                "timestamp=" + timestamp + ", " +
                "userId='" + userId + "', " +
                "applicationId='" + applicationId + "', " +
                "subscriptionType='" + subscriptionType + "', " +
                "externalProductId='" + externalProductId + "', " +
                "expirationDate='" + expirationDate + "', " +
                "activatedDate='" + activatedDate + "', " +
                "updatedDate='" + updatedDate + "', " +
                "subscriptionStatus='" + subscriptionStatus + "', " +
                "externalTransactionId='" + externalTransactionId + "', " +
                "subscriptionPlatform='" + subscriptionPlatform + "', " +
                "sequentialIndex='" + sequentialIndex + "', " +
                "receiptData='" + receiptData + "'}";
    }
}
