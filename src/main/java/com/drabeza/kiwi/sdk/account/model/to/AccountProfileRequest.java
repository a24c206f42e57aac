package com.drabeza.kiwi.sdk.account.model.to;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * Asks the server for the account profile of the user of this install.
 */
@KeepGettersSetters
public class AccountProfileRequest {

    private String appInstallId;
    private String userId;

    /**
     * The with-methods return this so a request is built in one chain. There are no plain setters.
     */
    public AccountProfileRequest withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public AccountProfileRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getUserId() {
        return userId;
    }
}
