/*
 * Outcome codes for a forgot-password request, each carrying a fixed integer id from 0 to 5; the
 * trailing comma before the semicolon is legal Java.
 */
package com.drabeza.kiwi.sdk.api.model.auth.email;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public enum ForgotPasswordResultStatus {

    UNKNOWN_ERROR(0),

    SUCCESS(1),

    INVALID_PARAMETERS(2),
    SERVER_ERROR_CONNECTION_FAILURE(3),
    SERVER_ERROR_PARSING_RESPONSE(4),
    SERVER_ERROR_UNEXPECTED_RESPONSE(5),
    ;

    private Integer id;

    ForgotPasswordResultStatus(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
