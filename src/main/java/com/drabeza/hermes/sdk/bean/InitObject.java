/*
 * Holds the init settings the flow needs after HermesSDK's init returns; every field is final, set
 * once by the constructor, and only getters follow. applicationId and senderId are not part of it,
 * since HermesSDKImpl passes them to UserContext instead.
 */
package com.drabeza.hermes.sdk.bean;

import android.content.Context;

import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.util.Map;

/**
 * The arguments of HermesSDK's init, handed to InitFlowController.
 */
public class InitObject {

	/**
	 * Holds whatever context the caller passes; HermesSDKImpl hands in the application context.
	 */
	private final Context context;
	private final boolean sandbox;
	private final String userFacebookId;
	private final ScenarioV2 fallbackScenario;
	/**
	 * Stored by reference, so changes the caller makes to the map afterwards are visible through
	 * getUserDetails.
	 */
	private final Map<String, String> userDetails;
	/**
	 * Nothing here checks for null; whether a missing listener is allowed is up to the flow that
	 * reads it.
	 */
	private final InstallEventListener installListener;
	private final boolean useGooglePlayCampaign;
	private final String playLicenseKey;

	public InitObject(Context context, boolean sandbox, String userFacebookId, ScenarioV2 fallbackScenario,
			Map<String, String> userDetails, InstallEventListener installListener, boolean useGooglePlayCampaign,
			String playLicenseKey) {
		this.context = context;
		this.sandbox = sandbox;
		this.userFacebookId = userFacebookId;
		this.fallbackScenario = fallbackScenario;
		this.userDetails = userDetails;
		this.installListener = installListener;
		this.useGooglePlayCampaign = useGooglePlayCampaign;
		this.playLicenseKey = playLicenseKey;
	}

	public Context getContext() {
		return context;
	}

	public boolean isSandbox() {
		return sandbox;
	}

	public String getUserFacebookId() {
		return userFacebookId;
	}

	public ScenarioV2 getFallbackScenario() {
		return fallbackScenario;
	}

	public Map<String, String> getUserDetails() {
		return userDetails;
	}

	public InstallEventListener getInstallListener() {
		return installListener;
	}

	public boolean isUseGooglePlayCampaign() {
		return useGooglePlayCampaign;
	}

	public String getPlayLicenseKey() {
		return playLicenseKey;
	}
}
