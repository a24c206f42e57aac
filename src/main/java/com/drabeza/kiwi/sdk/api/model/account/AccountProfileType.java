package com.drabeza.kiwi.sdk.api.model.account;

/**
 * The part of the account profile asked of the server.
 */
public enum AccountProfileType {
    /**
     * CONTEXT and SUBSCRIPTIONS name the two parts AccountStorage keeps in a profile.
     */
    ALL,
    CONTEXT,
    SUBSCRIPTIONS
}
