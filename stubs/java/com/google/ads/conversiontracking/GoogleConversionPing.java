/*
 * Stand-in for Google's conversion tracking SDK. It prints the remarketing ping.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;

public class GoogleConversionPing {

	/**
	 * Custom parameters are dropped here; the SDK sends them.
	 */
	public static void recordRemarketingPing(Context context, String conversionId, String label, String screenName, Map<String, String> customParameters) {
		System.out.println("GoogleConversionPing remarketing " + conversionId + " " + label + " " + screenName);
	}
}
