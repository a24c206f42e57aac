package com.drabeza.hermes.sdk.listener;

import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;

/**
 * Told how the install request of HermesSDK's init ends.
 */
public interface InstallEventListener {

	/**
	 * Called after a failed try; the install is already queued for the sync buffer. Returning 0
	 * takes the failure now (handleError follows), any other value leaves it to the queued retry.
	 */
	int handleTry(int attempt, String error);

	void handleSuccess(ScenarioV2 scenario);

	/**
	 * error and info are the code and name that ListenerControl passes for a failed try.
	 */
	void handleError(int error, String info);
}
