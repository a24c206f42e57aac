/*
 * Answer to updating the account context. It pairs an UpdateAccountContextResultStatus with the
 * sign-in status held by the base class, both fixed at construction.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationResponse;
import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class UpdateAccountContextResponse extends AuthenticationIntegrationResponse {

    /**
     * Final and set in the constructor; there is no setter.
     */
    private final UpdateAccountContextResultStatus updateAccountContextResultStatus;

    public UpdateAccountContextResponse(UpdateAccountContextResultStatus updateAccountContextResultStatus, AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        super(authenticationIntegrationStatus);
        this.updateAccountContextResultStatus = updateAccountContextResultStatus;
    }

    public UpdateAccountContextResultStatus getUpdateAccountContextResultStatus() {
        return updateAccountContextResultStatus;
    }

    @Override
    public String toString() {
        // Reads the base status through its getter because the base field is private to the parent
        // class.
        return "UpdateAccountContextResponse{updateAccountContextResultStatus=" + updateAccountContextResultStatus + ", authenticationIntegrationStatus=" + getAuthenticationIntegrationStatus() + '}';
    }
}
