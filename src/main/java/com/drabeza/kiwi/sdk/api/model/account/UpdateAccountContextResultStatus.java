/*
 * Outcome of updating the account context; each constant carries a numeric id, for example SUCCESS
 * 1 and UNKNOWN_ERROR 0.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public enum UpdateAccountContextResultStatus {

    UNKNOWN_ERROR(0),

    SUCCESS(1),

    ERROR_INVALID_PARAMETERS(2),

    /**
     * Server-side failures take ids 3 to 6.
     */
    SERVER_ERROR_CONNECTION_FAILURE(3),
    SERVER_ERROR_INVALID_TOKEN(4),
    SERVER_ERROR_UNEXPECTED_RESPONSE(5),
    SERVER_ERROR_PARSING_RESPONSE(6)
    ;

    private Integer id;

    UpdateAccountContextResultStatus(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
