/*
 * Stand-in for the Flurry analytics agent. It keeps the events it is handed, in order, and sends
 * nothing.
 */
package com.flurry.android;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FlurryAgent {

	/** Each event logged, as "name" or "name {params}". */
	public static final List<String> events = new ArrayList<String>();

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId) {
		logEvent(eventId, null, false);
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
		logEvent(eventId, parameters, false);
	}

	public static void logEvent(String eventId, boolean timed) {
		logEvent(eventId, null, timed);
	}

	/**
	 * The timed flag is ignored; Flurry times such events until endTimedEvent.
	 */
	public static synchronized void logEvent(String eventId, Map<String, String> parameters, boolean timed) {
		events.add(parameters == null ? eventId : eventId + " " + parameters);
	}

	public static void endTimedEvent(String eventId) {
	}
}
