/*
 * Each field is boxed, so one the answer lacks reads as null.
 */
package com.drabeza.hermes.sdk.bean.response;

/**
 * Status of a Hermes service call; status code 0 means success.
 */
public class GenericResponse {

    private Integer statusCode;
    private String statusMessage;
    private Boolean success;

    public Integer getStatusCode() {
        return statusCode;
    }

    /**
     * Takes a primitive int, so a code set here is never null; a parsed answer without one still
     * yields null from getStatusCode, and unboxing that would throw.
     */
    public void setStatusCode(final int statusCode) {
        this.statusCode = statusCode;
    }

    public String getStatusMessage() {
        return statusMessage;
    }

    public void setStatusMessage(final String statusMessage) {
        this.statusMessage = statusMessage;
    }

    public Boolean getSuccess() {
        return success;
    }

    public void setSuccess(final Boolean success) {
        this.success = success;
    }
}
