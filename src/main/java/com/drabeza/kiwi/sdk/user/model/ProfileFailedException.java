package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * Base exception for failed profile requests.
 */
@Keep
public class ProfileFailedException extends Exception {
    /**
     * Base of InvalidProfileResponseException. It is checked, so callers must catch or declare it.
     */
    public ProfileFailedException(String detailMessage) {
        super(detailMessage);
    }
}
