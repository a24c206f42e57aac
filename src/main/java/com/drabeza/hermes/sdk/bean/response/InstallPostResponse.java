package com.drabeza.hermes.sdk.bean.response;

import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;

/**
 * Answer of the install (snake_case JSON): the new user's id and scenario.
 */
public class InstallPostResponse {

    /**
     * There is no setter: userId comes only from the server's answer, as user_id.
     */
    private String userId;
    private ScenarioV2 scenario;

    public String getUserId() {
        return userId;
    }

    public ScenarioV2 getScenario() {
        return scenario;
    }

    public void setScenario(final ScenarioV2 scenario) {
        this.scenario = scenario;
    }
}
