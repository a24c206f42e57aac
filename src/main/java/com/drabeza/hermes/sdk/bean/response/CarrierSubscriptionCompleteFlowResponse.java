/*
 * Mutable result of the complete carrier subscription flow: a reason, status code and message, the
 * subscription details, an enum result and an alreadySubscribed flag. No field is derived from
 * another, so whoever fills it must set result, status and subscription consistently. toString
 * prints all six fields and nests the subscription's own toString.
 */
package com.drabeza.hermes.sdk.bean.response;

import com.drabeza.hermes.sdk.enums.CarrierBillingCompleteFlowResultEnum;

public class CarrierSubscriptionCompleteFlowResponse {

    private String reason;
    /**
     * Boxed Integer, so it is null until set, and unboxing it into an int without a check throws
     * NullPointerException.
     */
    private Integer statusCode;
    private String statusMessage;
    /**
     * May be null; string concatenation in toString then prints "subscription=null" instead of
     * failing.
     */
    private CarrierSubscriptionInformation subscription;
    private CarrierBillingCompleteFlowResultEnum result;
    /**
     * Primitive, so it reads false unless setAlreadySubscribed(true) was called.
     */
    private boolean alreadySubscribed;

    public String getReason() {
        return reason;
    }

    public void setReason(final String reason) {
        this.reason = reason;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(final Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(final String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public CarrierSubscriptionInformation getSubscription() {
        return subscription;
    }

    public void setSubscription(final CarrierSubscriptionInformation carrierSubscriptionInformation) {
        subscription = carrierSubscriptionInformation;
    }

    public CarrierBillingCompleteFlowResultEnum getResult() {
        return result;
    }

    public void setResult(final CarrierBillingCompleteFlowResultEnum result) {
        this.result = result;
    }

    public void setAlreadySubscribed(final boolean alreadySubscribed) {
        this.alreadySubscribed = alreadySubscribed;
    }

    public boolean isAlreadySubscribed() {
        return alreadySubscribed;
    }


    

    @Override
    public String toString() {
        return "CarrierSubscriptionCompleteFlowResponse{" +
                "reason=" + reason + ", " +
                "statusCode=" + statusCode + ", " +
                "statusMessage='" + statusMessage + "', " +
                "subscription=" + subscription  + ", " +
                "alreadySubscribed=" + alreadySubscribed + ", " +
                "result=" + result + "}";
    }



}
