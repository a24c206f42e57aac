/*
 * Stand-in for Google Analytics v3 screen tracking. It keeps the names of the activities started,
 * and sends nothing.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class EasyTracker {

	private static final EasyTracker instance = new EasyTracker();

	/** Simple names of the activities whose start was tracked. */
	public final List<String> screens = new ArrayList<String>();

	public static EasyTracker getInstance(Context context) {
		return instance;
	}

	public synchronized void activityStart(Activity activity) {
		screens.add(activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
	}
}
