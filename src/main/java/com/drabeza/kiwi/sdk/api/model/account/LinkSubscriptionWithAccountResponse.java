/*
 * Answer to linking a subscription with an account. It pairs the link result status with the
 * sign-in status held by the base class, and both are fixed once constructed.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationResponse;
import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class LinkSubscriptionWithAccountResponse extends AuthenticationIntegrationResponse {

    /**
     * Final and set in the constructor; there is no setter.
     */
    private final LinkSubscriptionWithAccountResultStatus linkSubscriptionWithAccountResultStatus;

    /**
     * The sign-in status goes to the base class first, as Java requires of super calls.
     */
    public LinkSubscriptionWithAccountResponse(LinkSubscriptionWithAccountResultStatus linkSubscriptionWithAccountResultStatus, AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        super(authenticationIntegrationStatus);
        this.linkSubscriptionWithAccountResultStatus = linkSubscriptionWithAccountResultStatus;
    }

    public LinkSubscriptionWithAccountResultStatus getLinkSubscriptionWithAccountResultStatus() {
        return linkSubscriptionWithAccountResultStatus;
    }

    @Override
    public String toString() {
        // Combines this status with the base status, fetched through its getter because the base
        // field is private.
        return "LinkSubscriptionWithAccountResponse{linkSubscriptionWithAccountResultStatus=" + linkSubscriptionWithAccountResultStatus + ", authenticationIntegrationStatus=" + getAuthenticationIntegrationStatus() + '}';
    }
}
