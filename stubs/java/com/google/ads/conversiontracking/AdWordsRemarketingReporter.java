/*
 * Stand-in for Google's conversion tracking SDK. It prints the remarketing hit.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.Map;

public class AdWordsRemarketingReporter {

	/**
	 * Custom parameters are dropped here; the SDK sends them.
	 */
	public static void reportWithConversionId(Context context, String conversionId, String label, String screenName, Map<String, Object> customParameters) {
		System.out.println("AdWords remarketing " + conversionId + " " + label + " " + screenName);
	}
}
