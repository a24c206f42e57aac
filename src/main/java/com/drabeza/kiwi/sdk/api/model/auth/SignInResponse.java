/*
 * Sign-in result combining a SignInResultStatus with the authentication integration status held by
 * the parent class, plus an optional account profile. The sign-in status is fixed at construction,
 * while the profile can be attached later through the setter or the chaining withAccountProfile
 * call; toString reads the parent's status through its getter.
 */
package com.drabeza.kiwi.sdk.api.model.auth;

import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationResponse;
import com.drabeza.kiwi.sdk.api.model.AuthenticationIntegrationStatus;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class SignInResponse extends AuthenticationIntegrationResponse {

    private final SignInResultStatus signInResultStatus;

    private AccountProfile accountProfile;

    public SignInResultStatus getSignInResultStatus() {
        return signInResultStatus;
    }

    public SignInResponse(SignInResultStatus signInResultStatus, AuthenticationIntegrationStatus authenticationIntegrationStatus) {
        super(authenticationIntegrationStatus);
        this.signInResultStatus = signInResultStatus;
    }

    public AccountProfile getAccountProfile() {
        return accountProfile;
    }

    public void setAccountProfile(AccountProfile accountProfile) {
        this.accountProfile = accountProfile;
    }

    /**
     * Sets the field on this same instance and returns it, so chained calls change the original
     * response rather than a copy.
     */
    public SignInResponse withAccountProfile(AccountProfile accountProfile) {
        this.accountProfile = accountProfile;

        return this;
    }

    @Override
    public String toString() {
        return "SignInResponse{" +
                "signInResultStatus=" + signInResultStatus +
                ", accountProfile=" + accountProfile +
                ", authenticationIntegrationStatus=" + getAuthenticationIntegrationStatus() +
                '}';
    }
}
