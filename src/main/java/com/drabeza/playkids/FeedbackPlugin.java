/*
 * Sends feedback requests to Android in two ways: one opens HelpActivity with a country code
 * attached as an intent extra, and the other passes ratings and message text to the Hermes SDK
 * through the shared activity. The activity field must be assigned before either way is used,
 * since both dereference it.
 */
package com.drabeza.playkids;

import android.content.Intent;

import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.playkids.activities.HelpActivity;

public class FeedbackPlugin {

	// -------------------------------------------------------------------------
	// Singleton code
	// -------------------------------------------------------------------------

	private static FeedbackPlugin instance;

	public static FeedbackPlugin instance() {

		if (instance == null) {
			instance = new FeedbackPlugin();
		}

		return instance;
	}

	// -------------------------------------------------------------------------
	// Public fields and methods
	// -------------------------------------------------------------------------

	public UnityPlayerActivity activity;
	/**
	 * Used as the intent extra key, so whatever reads the country code from the intent has to use
	 * this same string.
	 */
	public static String COUNTRY_CODE = "countryCode";

	public void startFeedbackActivity(String countryCode) {
		Intent intent = new Intent(activity, HelpActivity.class);
		intent.putExtra(COUNTRY_CODE, countryCode);
		activity.startActivity(intent);
	}

	public void sendFeedback(int liked, int recommended, String email, String subject, String body) {

		// Delegates with a null listener, for callers that don't need to hear about the outcome.
		sendFeedback(liked, recommended, email, subject, body, null);
	}

	public void sendFeedback(
			final int liked,
			final int recommended,
			final String email,
			final String subject,
			final String body,
			final EventListener eventListener) {

		// The activity is passed both as the source of the SDK and as the context argument.
		activity.getHermesSDK().feedback(
				activity,
				liked,
				recommended,
				email,
				subject,
				body,
				eventListener);
	}

	public void enableLogging(boolean shouldEnableLogging) {
	}

}
