package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of a feedback.
 */
public class FeedbackResponse {

    /**
     * A missing success reads as false, which HermesSDKImpl reports to the listener as an error.
     */
    private boolean success;

    public boolean isSuccess() {
        return success;
    }
}
