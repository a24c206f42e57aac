/*
 * Outcome codes for linking a subscription to an account, each with a fixed integer id running
 * from 0 for an unknown error up to 10.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public enum LinkSubscriptionWithAccountResultStatus {

    UNKNOWN_ERROR(0),

    /**
     * Two success variants: id 2 separates an already linked subscription from a new link at id 1.
     */
    SUCCESS(1),
    SUCCESS_SUBSCRIPTION_ALREADY_LINKED(2),

    ERROR_INVALID_PARAMETERS(3),

    SERVER_ERROR_CONNECTION_FAILURE(4),
    SERVER_ERROR_INVALID_TOKEN(5),
    SERVER_ERROR_SUBSCRIPTION_NOT_FOUND(6),
    SERVER_ERROR_USER_NOT_AUTHORIZED_TO_SUBSCRIPTION(7),
    SERVER_ERROR_SUBSCRIPTION_LINKED_TO_OTHER_ACCOUNT(8),
    SERVER_ERROR_UNEXPECTED_RESPONSE(9),
    SERVER_ERROR_PARSING_RESPONSE(10)
    ;

    private Integer id;

    LinkSubscriptionWithAccountResultStatus(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
