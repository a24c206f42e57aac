package com.drabeza.hermes.sdk.bean.scenario;

import java.util.Map;

/**
 * The user's scenario as the server sends it (snake_case) and as the app hands it to Unity (plain
 * Gson): its id and the parameters the application reads.
 */
public class ScenarioV2 {

	private Integer id;

	/**
	 * The server's key is application_parameters; the plain Gson handed to Unity writes
	 * applicationParameters.
	 */
	private Map<String, String> applicationParameters;

	public Integer getId() {
		return id;
	}

	public Map<String, String> getApplicationParameters() {
		return applicationParameters;
	}
}
