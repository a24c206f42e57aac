/*
 * Lists the server endpoints as relative paths. AppConfig.getUrl joins each one to the shipped
 * server URL, so the paths start without a slash because getUrl supplies it.
 */
package com.drabeza.kiwi.sdk.context.config;

/**
 * The server endpoints, each a path under the server URL the app ships.
 */
public enum ConfigKey {
    VALIDATE_APP_INSTALL("v1/app-install/validation"),
    FETCH_ACCOUNT_PROFILE("v1/account/profile"),
    UPDATE_ACCOUNT_CONTEXT("v1/account/context"),
    LINK_SUBSCRIPTION_WITH_ACCOUNT("v1/account/subscription"),
    SEND_EVENTS("v1/events"),
    SEND_FEEDBACK("v1/feedback"),
    REGISTER_SUBSCRIPTION("v1/subscription/register"),
    RESTORE_SUBSCRIPTION("v1/subscription/restore"),
    SAVE_PRIVATE_SETTINGS("v1/user/private-settings");

    /**
     * Relative path with no leading slash.
     */
    private final String path;

    ConfigKey(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
