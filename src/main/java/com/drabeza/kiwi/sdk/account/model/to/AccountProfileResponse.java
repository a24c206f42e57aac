/*
 * Carries the server's answer to an account profile request: how the operation ended, the profile
 * and the authentication integration state, each set through its setter.
 */
package com.drabeza.kiwi.sdk.account.model.to;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * The server's answer to an account profile request.
 */
@KeepGettersSetters
public class AccountProfileResponse {

    /**
     * Holds one of the AccountOperationStatus values, such as SUCCESS or ERROR_INVALID_TOKEN.
     */
    private AccountOperationStatus operationStatus;
    /**
     * The profile the server sent for the user of this install.
     */
    private AccountProfile accountProfile;
    /**
     * The AuthenticationIntegrationStatus the server reported along with the profile.
     */
    private AuthenticationIntegrationStatus authenticationIntegrationStatus;

    public AccountOperationStatus getOperationStatus() {
        return operationStatus;
    }

    public void setOperationStatus(AccountOperationStatus operationStatus) {
        this.operationStatus = operationStatus;
    }

    public AccountProfile getAccountProfile() {
        return accountProfile;
    }

    public void setAccountProfile(AccountProfile accountProfile) {
        this.accountProfile = accountProfile;
    }

    public AuthenticationIntegrationStatus getAuthenticationIntegrationStatus() {
        return authenticationIntegrationStatus;
    }

    public void setAuthenticationIntegrationStatus(AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        this.authenticationIntegrationStatus = authenticationIntegrationStatus;
    }
}
