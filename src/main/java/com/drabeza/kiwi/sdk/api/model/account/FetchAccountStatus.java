/*
 * Fixed set of outcomes for an account fetch, each carrying a stable integer id, with 0 for an
 * unknown error and 1 for success.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public enum FetchAccountStatus {

    UNKNOWN_ERROR(0),

    SUCCESS(1),
    SERVER_ERROR_INVALID_TOKEN(2),
    SERVER_ERROR_CONNECTION_FAILURE(3),
    SERVER_ERROR_UNEXPECTED_RESPONSE(4),
    SERVER_ERROR_PARSING_RESPONSE(5)

    ;

    private Integer id;

    FetchAccountStatus(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
