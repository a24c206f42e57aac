/*
 * Mutable result of a key validation: an int status code, a status message, a status name and
 * subscription details. The status code is a primitive int and reads 0 when never set, while the
 * strings and the subscription stay null. toString prints all four, using the subscription's own
 * toString or the text null.
 */
package com.drabeza.hermes.sdk.bean.response;

public class ValidateKeyResponse {

    private int statusCode;
    private String statusMessage;
    private String statusName;
    /**
     * Same CarrierSubscriptionInformation type as the create and complete-flow responses hold, so
     * subscription data can be passed between them without conversion.
     */
    private CarrierSubscriptionInformation subscription;

    public int getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(final String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public String getStatusName() {
        return statusName;
    }

    public void setStatusName(final String statusName) {
        this.statusName = statusName;
    }

    public CarrierSubscriptionInformation getSubscription() {
        return subscription;
    }

    public void setSubscription(final CarrierSubscriptionInformation subscription) {
        this.subscription = subscription;
    }
    

    @Override
    public String toString() {
        return "ValidateKeyResponse " +
                "{statusCode:" + statusCode + ", " +
                "statusMessage='" + statusMessage + "', " +
                "statusName='" + statusName + "', " +
                "subscription=" + subscription + "}";
    }
}
