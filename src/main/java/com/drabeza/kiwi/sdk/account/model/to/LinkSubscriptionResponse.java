/*
 * Holds two values, each filled through its setter: the link operation's outcome and the
 * authentication integration state.
 */
package com.drabeza.kiwi.sdk.account.model.to;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * The server's answer to linking a subscription with the account.
 */
@KeepGettersSetters
public class LinkSubscriptionResponse {

    /**
     * Holds one of the AccountOperationStatus values; besides SUCCESS, a link can end in
     * SUCCESS_SUBSCRIPTION_ALREADY_LINKED or one of the ERROR values.
     */
    private AccountOperationStatus linkSubscriptionWithAccountOperationStatus;
    private AuthenticationIntegrationStatus authenticationIntegrationStatus;

    public AccountOperationStatus getLinkSubscriptionWithAccountOperationStatus() {
        return linkSubscriptionWithAccountOperationStatus;
    }

    public void setLinkSubscriptionWithAccountOperationStatus(AccountOperationStatus linkSubscriptionWithAccountOperationStatus) {
        this.linkSubscriptionWithAccountOperationStatus = linkSubscriptionWithAccountOperationStatus;
    }

    public AuthenticationIntegrationStatus getAuthenticationIntegrationStatus() {
        return authenticationIntegrationStatus;
    }

    public void setAuthenticationIntegrationStatus(AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        this.authenticationIntegrationStatus = authenticationIntegrationStatus;
    }
}
