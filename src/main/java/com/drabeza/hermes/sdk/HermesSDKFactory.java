package com.drabeza.hermes.sdk;

import com.drabeza.hermes.sdk.impl.HermesSDKImpl;

/**
 * Gives the process's one HermesSDK; it may be taken before init.
 */
public final class HermesSDKFactory {

	/**
	 * Built when the class loads, so every caller shares this one instance.
	 */
	private static final IHermesSDK HERMES_SDK = new HermesSDKImpl();

	private HermesSDKFactory() {
	}

	public static IHermesSDK getHermesSDK() {
		return HERMES_SDK;
	}
}
