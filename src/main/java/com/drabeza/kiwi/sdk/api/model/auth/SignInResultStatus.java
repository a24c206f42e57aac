/*
 * Outcome codes for a sign-in attempt, each with a fixed integer id from 0 to 11, returned by
 * getId independent of declaration order.
 */
package com.drabeza.kiwi.sdk.api.model.auth;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public enum SignInResultStatus {

    UNKNOWN_ERROR(0),

    SUCCESS(1),
    INVALID_PARAMETERS(2),
    SERVER_ERROR_CREDENTIAL_NOT_FOUND(3),
    SERVER_ERROR_CREDENTIAL_NOT_VALIDATED(4),
    SERVER_ERROR_CONNECTION_FAILURE(5),
    SERVER_ERROR_UNEXPECTED_RESPONSE(6),
    SERVER_ERROR_PARSING_RESPONSE(7),
    /**
     * A second success variant, id 8, placed after the server errors, so ids do not group by
     * category.
     */
    SUCCESS_CREDENTIAL_NOT_VALIDATED(8),
    ERROR_TIMEOUT_WAITING_CREDENTIAL_CONFIRMATION(9),
    ERROR_HANDLING_CREDENTIAL_CONFIRMATION(10),
    ERROR_CREDENTIAL_EXPIRED(11)
    ;

    private Integer id;

    SignInResultStatus(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
