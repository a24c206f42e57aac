/*
 * Carries one namespace of private settings with the install and user it belongs to. The
 * with-methods return this, so a request is built in one chained expression. Each field stays null
 * until its setter runs. The getters are the properties that JSON mapping reads.
 */
package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.util.Map;

/**
 * Saves the user's private settings of one namespace on the server.
 */
@KeepGettersSetters
public class PrivateSettingsRequest {

    private String appInstallId;
    private String userId;
    private String namespace;
    private Map<String, String> settings;

    public PrivateSettingsRequest withAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
        return this;
    }

    public PrivateSettingsRequest withUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public PrivateSettingsRequest withNamespace(String namespace) {
        this.namespace = namespace;
        return this;
    }

    public PrivateSettingsRequest withSettings(Map<String, String> settings) {
        // Stores the caller's map itself, so later changes to that map show in this request.
        this.settings = settings;
        return this;
    }

    public String getAppInstallId() {
        return appInstallId;
    }

    public String getUserId() {
        return userId;
    }

    public String getNamespace() {
        return namespace;
    }

    public Map<String, String> getSettings() {
        return settings;
    }
}
