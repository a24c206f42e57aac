package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of a user update (snake_case JSON); status code 0 means the update was applied.
 */
public class UpdatePostResponse {

    /**
     * Boxed: null if the answer has no code, and unboxing null throws.
     */
    private Integer statusCode;

    public Integer getStatusCode() {
        return statusCode;
    }
}
