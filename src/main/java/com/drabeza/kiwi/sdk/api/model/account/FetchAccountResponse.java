/*
 * Error answer for account fetches, passed to FetchAccountOperationListener.onError. It pairs the
 * fetch status with the sign-in status held by the base class.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationResponse;
import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class FetchAccountResponse extends AuthenticationIntegrationResponse {

    /**
     * Fixed at construction; both statuses are immutable afterwards.
     */
    private final FetchAccountStatus fetchAccountStatus;

    public FetchAccountResponse(FetchAccountStatus fetchAccountStatus, AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        super(authenticationIntegrationStatus);
        this.fetchAccountStatus = fetchAccountStatus;
    }

    public FetchAccountStatus getFetchAccountStatus() {
        return fetchAccountStatus;
    }

    @Override
    public String toString() {
        // Reads the base status through its getter because the base field is private.
        return "FetchAccountResponse{fetchAccountStatus=" + fetchAccountStatus + ", authenticationIntegrationStatus=" + getAuthenticationIntegrationStatus() + '}';
    }
}
