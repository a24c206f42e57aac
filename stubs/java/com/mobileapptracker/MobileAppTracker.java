/*
 * Stand-in for the MobileAppTracker attribution SDK. It prints what it is asked to track.
 */
package com.mobileapptracker;

import android.content.Context;

public class MobileAppTracker {

	public MobileAppTracker(Context context, String advertiserId, String conversionKey) {
	}

	public void trackInstall() {
		System.out.println("MobileAppTracker trackInstall");
	}

	public void trackUpdate() {
		System.out.println("MobileAppTracker trackUpdate");
	}

	/**
	 * Purchase data and signature go unchecked here.
	 */
	public void trackAction(String event, double revenue, String currency, String purchaseData, String signature) {
		System.out.println("MobileAppTracker trackAction " + event + " " + revenue + " " + currency);
	}
}
