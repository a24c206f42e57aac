/*
 * Stand-in for the Crashlytics crash reporter (not served by any registry reached here). It
 * records that reporting was started and reports nothing.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

	public static boolean started;

	public static void start(Context context) {
		started = true;
	}
}
