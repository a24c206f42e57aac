package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of an open (session start) event.
 */
public class OpenResponse {

    /**
     * Primitive, so an answer without success reads as false.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
