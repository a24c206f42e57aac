/*
 * Base for server answers that carry an AuthenticationIntegrationStatus; subclasses pass it up
 * through their constructors and add their own result status.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * A server answer that also tells how the user's sign-in stands.
 */
@Keep
public class AuthenticationIntegrationResponse {

    /**
     * Set once in the constructor; nothing here stops it from being null.
     */
    private final AuthenticationIntegrationStatus authenticationIntegrationStatus;

    public AuthenticationIntegrationResponse(AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        this.authenticationIntegrationStatus = authenticationIntegrationStatus;
    }

    public AuthenticationIntegrationStatus getAuthenticationIntegrationStatus() {
        return authenticationIntegrationStatus;
    }
}
