package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of a push open event.
 */
public class PushOpenResponse {

    /**
     * Primitive: a body lacking success reads as false.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
