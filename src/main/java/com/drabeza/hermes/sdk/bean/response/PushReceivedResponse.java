package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of a push received event.
 */
public class PushReceivedResponse {

    /**
     * Primitive, so a missing success reads as false.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
