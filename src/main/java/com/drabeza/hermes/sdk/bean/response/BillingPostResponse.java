package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of the Google Play billing report (snake_case JSON): status code 0 and the expiration
 * date (yyyy-MM-dd'T'HH:mm'Z') when the purchase was accepted.
 */
public class BillingPostResponse {

    private Integer statusCode;
    /**
     * A String, not a Date; callers parse it with the pattern in the class comment.
     */
    private String expirationDate;

    public Integer getStatusCode() {
        return statusCode;
    }

    public String getExpirationDate() {
        return expirationDate;
    }
}
