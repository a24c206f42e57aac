package com.drabeza.hermes.sdk.impl.util;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.KiwiSDK;

/**
 * Gives the Kiwi SDK that Hermes hands subscriptions and user details to.
 */
public class KiwiSDKContainer {

	public static KiwiSDK getKiwiSDK(Context context) {
		// Each call returns the process's single KiwiSDK, which is created on the first call.
		return KiwiSDK.getInstance(context);
	}
}
