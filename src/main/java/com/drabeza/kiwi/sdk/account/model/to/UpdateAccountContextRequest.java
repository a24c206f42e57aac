/*
 * A chained request: each with method sets one field and returns this, so the install id, user id
 * and context can be set in one expression.
 */
package com.drabeza.kiwi.sdk.account.model.to;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.util.Map;

/**
 * Sends the user's new account context.
 */
@KeepGettersSetters
public class UpdateAccountContextRequest {

    private String appInstallId;
    private String userId;
    /**
     * Two levels of string maps; withContext stores the map passed in, not a copy, so later
     * changes to that map show in the request.
     */
    private Map<String, Map<String, String>> context;

    public UpdateAccountContextRequest withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public UpdateAccountContextRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public UpdateAccountContextRequest withContext(Map<String, Map<String, String>> context) {
        this.context = context;
        return this;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getUserId() {
        return userId;
    }

    public Map<String, Map<String, String>> getContext() {
        return context;
    }
}
