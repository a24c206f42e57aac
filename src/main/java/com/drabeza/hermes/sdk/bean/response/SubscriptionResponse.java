/*
 * Mutable holder for a stored subscription: price and currency, product and transaction ids,
 * status, type, platform, receipt data, a renew count, a sequential index and several date
 * strings. Two status checks compare the status string against fixed names, ignoring case. Of the
 * dates, only the expiration date has a getter that parses its string into a Date, and the others
 * return their raw text.
 */
package com.drabeza.hermes.sdk.bean.response;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SubscriptionResponse {

    /**
     * Matched with equalsIgnoreCase, so a status of "active" or "Active" also counts as active.
     */
    private static final String STATUS_ACTIVE = "ACTIVE";
    private static final String WAITING_RENEW = "WAITING_RENEW";
    private Double price;
    private String currency;
    private String externalProductId;
    private String subscriptionStatus;
    private String externalTransactionId;
    private String activatedDate;
    private String expirationDate;
    private String lastRenewDate;
    private String lastSyncDate;
    /**
     * Integer wrapper, so it is null when never set rather than 0.
     */
    private Integer renewCount;
    private String subscriptionType;
    private Integer sequentialIndex;
    private String receiptData;

    private String subscriptionPlatform;

    public String getSubscriptionType() {
        return subscriptionType;
    }

    public void setSubscriptionType(final String subscriptionType) {
        this.subscriptionType = subscriptionType;
    }

    public String getLastRenewDate() {
        return lastRenewDate;
    }

    public void setLastRenewDate(final String lastRenewDate) {
        this.lastRenewDate = lastRenewDate;
    }

    public String getLastSyncDate() {
        return lastSyncDate;
    }

    public void setLastSyncDate(final String lastSyncDate) {
        this.lastSyncDate = lastSyncDate;
    }

    public Integer getRenewCount() {
        return renewCount;
    }

    public void setRenewCount(final Integer renewCount) {
        this.renewCount = renewCount;
    }

    public Double getPrice() {
        return price;
    }

    public void setPrice(final Double price) {
        this.price = price;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(final String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public String getActivatedDate() {
        return activatedDate;
    }

    public void setActivatedDate(final String activatedDate) {
        this.activatedDate = activatedDate;
    }

    /**
     * The setter takes the raw string while the getter further down returns a parsed Date, so the
     * two accessors do not share one type.
     */
    public void setExpirationDate(final String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getExternalProductId() {
        return externalProductId;
    }

    public void setExternalProductId(final String externalProductId) {
        this.externalProductId = externalProductId;
    }

    public String getExternalTransactionId() {
        return externalTransactionId;
    }

    public void setExternalTransactionId(final String externalTransactionId) {
        this.externalTransactionId = externalTransactionId;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(final String currency) {
        this.currency = currency;
    }

    /**
     * Calls equalsIgnoreCase on the constant, so a null status gives false instead of a
     * NullPointerException.
     */
    public boolean isActive() {
        return STATUS_ACTIVE.equalsIgnoreCase(subscriptionStatus);
    }

    public boolean isWaitingRenew() {
        return WAITING_RENEW.equalsIgnoreCase(subscriptionStatus);
    }

    /**
     * Builds a new SimpleDateFormat on every call, so no formatter instance is shared between
     * threads. The pattern quotes Z, so it matches the literal letter Z rather than a zone offset,
     * and the time is read in the default time zone. A string that does not follow year-month-day,
     * T, hour:minute, Z throws ParseException to the caller.
     */
    public Date getExpirationDate() throws ParseException {
        final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");

        return DATE_FORMAT.parse(expirationDate);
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

    public String getSubscriptionPlatform() {
        return subscriptionPlatform;
    }

    public void setSubscriptionPlatform(final String subscriptionPlatform) {
        this.subscriptionPlatform = subscriptionPlatform;
    }


}
