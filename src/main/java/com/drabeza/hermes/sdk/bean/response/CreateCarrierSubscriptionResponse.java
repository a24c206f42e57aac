/*
 * Gson-mapped reply to a subscription creation: reason, status code, status message, the created
 * subscription's details, a success flag and an already-subscribed flag. Each field is bound to a
 * JSON key by @SerializedName, so the Java names can differ from the JSON keys. The two flags are
 * primitives and read false when their keys are absent, while the other fields stay null.
 */
package com.drabeza.hermes.sdk.bean.response;

import com.google.gson.annotations.SerializedName;

public class CreateCarrierSubscriptionResponse {

    @SerializedName(value = "reason")
    private String reason;

    @SerializedName(value = "status_code")
    private Integer statusCode;

    /**
     * Held as message but read from status_message, so the getter follows the Java name,
     * getMessage.
     */
    @SerializedName(value = "status_message")
    private String message;

    /**
     * Nested object that Gson builds as CarrierSubscriptionInformation using that class's own key
     * annotations; it is null when the key is absent or its JSON value is null.
     */
    @SerializedName(value = "subscription")
    private CarrierSubscriptionInformation carrierSubscriptionInformation;

    /**
     * Read from its own success key rather than computed from status_code, unlike
     * GenericResponseFactory, which sets success from status_code == 0.
     */
    @SerializedName(value = "success")
    private boolean success;

    @SerializedName(value = "already_subscribed")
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

    public String getMessage() {
        return message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public CarrierSubscriptionInformation getCarrierSubscriptionInformation() {
        return carrierSubscriptionInformation;
    }

    public void setCarrierSubscriptionInformation(
            final CarrierSubscriptionInformation carrierSubscriptionInformation) {
        this.carrierSubscriptionInformation = carrierSubscriptionInformation;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(final boolean success) {
        this.success = success;
    }

    public void setAlreadySubscribed(final boolean alreadySubscribed) {
        this.alreadySubscribed = alreadySubscribed;
    }

    public boolean isAlreadySubscribed() {
        return alreadySubscribed;
    }

    @Override
    public String toString() {
        return "CreateCarrierSubscriptionResponse{" +
                "reason=" + reason + ", " +
                "statusCode=" + statusCode + ", " +
                "message='" + message + "', " +
                "carrierSubscriptionInformation=" + carrierSubscriptionInformation + ", " +
                "success=" + success + ", " +
                "alreadySubscribed=" + alreadySubscribed + "}";
    }
}
