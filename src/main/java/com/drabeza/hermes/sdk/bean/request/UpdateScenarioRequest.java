/*
 * Carries one scenario id, which Gson writes to JSON under the key scenario_id.
 */
package com.drabeza.hermes.sdk.bean.request;

import com.google.gson.annotations.SerializedName;

public class UpdateScenarioRequest {

    /**
     * Renaming the Java field keeps the JSON unchanged, but editing this key changes the JSON key.
     */
    @SerializedName("scenario_id")
    private Integer scenarioId;

    public Integer getScenarioId() {
        return scenarioId;
    }

    public void setScenarioId(Integer scenarioId) {
        this.scenarioId = scenarioId;
    }
}
