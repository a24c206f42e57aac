/*
 * Holds the outcome of an account context update and the authentication integration state, each
 * filled through its setter.
 */
package com.drabeza.kiwi.sdk.account.model.to;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * The server's answer to an account context update.
 */
@KeepGettersSetters
public class UpdateAccountContextReply {

    /**
     * Holds one of the AccountOperationStatus values: SUCCESS or one of the others the enum lists.
     */
    private AccountOperationStatus updateAccountContextOperationStatus;
    private AuthenticationIntegrationStatus authenticationIntegrationStatus;

    public AccountOperationStatus getUpdateAccountContextOperationStatus() {
        return updateAccountContextOperationStatus;
    }

    public void setUpdateAccountContextOperationStatus(AccountOperationStatus updateAccountContextOperationStatus) {
        this.updateAccountContextOperationStatus = updateAccountContextOperationStatus;
    }

    public AuthenticationIntegrationStatus getAuthenticationIntegrationStatus() {
        return authenticationIntegrationStatus;
    }

    public void setAuthenticationIntegrationStatus(AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        this.authenticationIntegrationStatus = authenticationIntegrationStatus;
    }
}
