/*
 * Stand-in for the Facebook SDK 3.x app events logger. It prints each event instead of sending it.
 */
package com.facebook;

import android.content.Context;

import java.math.BigDecimal;
import java.util.Currency;

public class AppEventsLogger {

	private final String applicationId;

	private AppEventsLogger(String applicationId) {
		this.applicationId = applicationId;
	}

	public static void activateApp(Context context, String applicationId) {
		System.out.println("Facebook activateApp " + applicationId);
	}

	public static AppEventsLogger newLogger(Context context, String applicationId) {
		return new AppEventsLogger(applicationId);
	}

	public void logPurchase(BigDecimal amount, Currency currency) {
		System.out.println("Facebook logPurchase " + applicationId + " " + amount + " " + currency);
	}
}
