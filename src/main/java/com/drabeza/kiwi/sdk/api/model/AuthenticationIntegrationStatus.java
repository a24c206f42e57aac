package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * How the user's sign-in stands with the server; NONE when the user has no account.
 */
@Keep
public enum AuthenticationIntegrationStatus {
    /**
     * The only constant, so a holder of this type sees NONE or null.
     */
    NONE
}
