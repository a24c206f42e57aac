/*
 * Outcome codes for a sign-up attempt, each with a fixed integer id; constants run from 0 to 9 in
 * declaration order, but getId returns the stored number, not ordinal(), so reordering constants
 * leaves ids unchanged.
 */
package com.drabeza.kiwi.sdk.api.model.auth;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public enum SignUpResultStatus {

    UNKNOWN_ERROR(0),

    SUCCESS(1),
    INVALID_PARAMETERS(2),
    SERVER_ERROR_INVALID_CREDENTIAL(3),
    SERVER_ERROR_CREDENTIAL_ALREADY_EXISTS(4),
    SERVER_ERROR_CONNECTION_FAILURE(5),
    SERVER_ERROR_UNEXPECTED_RESPONSE(6),
    SERVER_ERROR_PARSING_RESPONSE(7),
    ERROR_TIMEOUT_WAITING_CREDENTIAL_CONFIRMATION(8),
    ERROR_HANDLING_CREDENTIAL_CONFIRMATION(9)
    ;

    private Integer id;

    SignUpResultStatus(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
