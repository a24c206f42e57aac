package com.drabeza.hermes.sdk.listener;

import java.io.Serializable;

/**
 * Told on the main thread how a call of HermesSDK ends.
 */
public interface EventListener extends Serializable {

	/**
	 * Implementations are Serializable, so the fields they hold must be too if one is serialized.
	 */
	void handleSuccess();

	int handleTry();

	void handleError();
}
