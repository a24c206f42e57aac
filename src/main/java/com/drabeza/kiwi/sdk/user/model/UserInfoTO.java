package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;

import java.io.Serializable;
import java.util.Set;

/**
 * Data Transfer Object where client should (optionally) populate the following fields:
 * appInstalId, userId, scenarioId and tags.
 * It is useful if the host app already knows some of these fields.
 * All fields are optional.
 */

@Keep
@KeepClassMemberNames
public class UserInfoTO implements Serializable{

    /**
     * Changing this breaks reading instances serialized with the current value.
     */
    private static final long serialVersionUID = -738321993481083716L;

    private String appInstallId;
    private Long scenarioId;
    /**
     * Not copied by UserInfoBuilder, which takes only appInstallId, userId, scenarioId and tags.
     */
    private Long scenarioLastUpdatedAt;
    /**
     * Stored and returned by reference. A null set is skipped by UserInfoBuilder.
     */
    private Set<String> tags;
    private String userId;

    public UserInfoTO() {
    }

    /**
     * The user id
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }


    /**
     * The ID that identifies an install
     */
    public String getAppInstallId() {
        return appInstallId;
    }

    public void setAppInstallId(String appInstallId) {
        this.appInstallId = appInstallId;
    }

    /**
     * The ID of the scenario assigned to this app-install (if any)
     */
    public Long getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Long scenarioId) {
        this.scenarioId = scenarioId;
    }

    /**
     * The timestamp of the last time the scenario of this app-install was updated
     */
    public Long getScenarioLastUpdatedAt() {
        return scenarioLastUpdatedAt;
    }

    public void setScenarioLastUpdatedAt(Long scenarioLastUpdatedAt) {
        this.scenarioLastUpdatedAt = scenarioLastUpdatedAt;
    }

    /**
     * The set of all tags assigned to this app-install
     */
    public Set<String> getTags() {
        return tags;
    }

    public void setTags(Set<String> tags) {
        this.tags = tags;
    }

    /**
     * The output includes userId and appInstallId, so logging it exposes both.
     */
    @Override
    public String toString() {
        return "UserInfoTO{" +
               "userId='" + userId + '\'' +
               ", appInstallId='" + appInstallId + '\'' +
               ", scenarioId=" + scenarioId +
               ", scenarioLastUpdatedAt=" + scenarioLastUpdatedAt +
               ", tags=" + tags +
               '}';
    }
}
