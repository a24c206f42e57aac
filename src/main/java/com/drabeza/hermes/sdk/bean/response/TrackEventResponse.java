package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of a custom event.
 */
public class TrackEventResponse {

    /**
     * Primitive: an answer without success reads as false.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
