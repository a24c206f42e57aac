/*
 * Serializable holder for the parts of a user profile: user info, the assigned scenario, shared
 * and private settings keyed by string, and subscriptions. It has no logic; every field starts
 * null and is set through plain setters, for example by UserProfileBuilder from an install
 * response. The getters return the stored references themselves, so a caller changing a returned
 * map or set changes the profile.
 */
package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.api.model.SharedSettings;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

/**
 * <p/>
 * Data object containing information we have about the managed user.
 * This object is intended to be completely serializable to allow complete caching by third
 * parties
 *
 */
@Keep
@KeepClassMemberNames
public class UserProfile implements Serializable {
    /**
     * Fixed serial version id, so profiles serialized earlier stay readable while the class keeps
     * a compatible shape; changing it makes Java serialization reject old cached copies.
     */
    private static final long serialVersionUID = -285511621548483373L;

    private Map<String,PrivateSettings> privateSettings;
    private Scenario scenario;
    private Map<String,SharedSettings> sharedSettings;
    private Set<Subscription> subscriptions;
    /**
     * Holds the transfer-object form of the user info, not the api UserInfo that UserInfoBuilder
     * produces.
     */
    private UserInfoTO userInfo;

    public UserProfile() {
    }

    public UserInfoTO getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfoTO userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The scenario assigned to this user/install or NULL if the user/install was
     * not assigned to any scenario.
     */
    public Scenario getScenario() {
        // Null means no scenario is assigned, so callers must check before using it.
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

    @Override
    public String toString() {
        // Includes every field, so logging a profile writes its settings and user info in full.
        return "UserProfile{" +
               "userInfo=" + userInfo +
               ", scenario=" + scenario +
               ", sharedSettings=" + sharedSettings +
               ", privateSettings=" + privateSettings +
               ", subscriptions=" + subscriptions +
               '}';
    }
}
