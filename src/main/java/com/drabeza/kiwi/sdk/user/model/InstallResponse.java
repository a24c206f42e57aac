package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.api.model.SharedSettings;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.util.Map;
import java.util.Set;

/**
 * The server's answer to an install: the profile parts of the user.
 */
@KeepGettersSetters
public class InstallResponse {

    private UserInfoTO userInfo;
    private Scenario scenario;
    private Map<String, SharedSettings> sharedSettings;
    private Map<String, PrivateSettings> privateSettings;
    private Set<Subscription> subscriptions;

    public UserInfoTO getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoTO userInfo) {
        this.userInfo = userInfo;
    }

    public Scenario getScenario() {
        return scenario;
    }

    public void setScenario(Scenario scenario) {
        this.scenario = scenario;
    }

    public Map<String, SharedSettings> getSharedSettings() {
        return sharedSettings;
    }

    public void setSharedSettings(Map<String, SharedSettings> sharedSettings) {
        this.sharedSettings = sharedSettings;
    }

    public Map<String, PrivateSettings> getPrivateSettings() {
        return privateSettings;
    }

    public void setPrivateSettings(Map<String, PrivateSettings> privateSettings) {
        this.privateSettings = privateSettings;
    }

    public Set<Subscription> getSubscriptions() {
        return subscriptions;
    }

    public void setSubscriptions(Set<Subscription> subscriptions) {
        this.subscriptions = subscriptions;
    }
}
