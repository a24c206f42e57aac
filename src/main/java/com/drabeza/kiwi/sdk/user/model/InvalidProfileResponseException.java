package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * Thrown when a profile response from the server cannot be parsed.
 */
@Keep
public class InvalidProfileResponseException extends ProfileFailedException {

    /**
     * Subtype of ProfileFailedException, so catching the base type also catches this.
     */
    public InvalidProfileResponseException(String detailMessage) {
        super(detailMessage);
    }
}
