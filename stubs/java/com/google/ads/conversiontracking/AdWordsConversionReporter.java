/*
 * Stand-in for Google's conversion tracking SDK. It prints the conversion.
 */
package com.google.ads.conversiontracking;

import android.content.Context;

public class AdWordsConversionReporter {

	/**
	 * Repeatable is ignored; the SDK reports non-repeatable conversions only once.
	 */
	public static void reportWithConversionId(Context context, String conversionId, String label, String value, boolean repeatable) {
		System.out.println("AdWords conversion " + conversionId + " " + label + " " + value);
	}
}
