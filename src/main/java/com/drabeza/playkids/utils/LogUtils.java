/*
 * Three levels share one tag and one gate, the debug_mode boolean resource, which is read again on
 * each call, so which messages appear depends on the resources the build packs.
 */
package com.drabeza.playkids.utils;

import android.content.Context;
import android.util.Log;

import com.drabeza.playkids.R;

/**
 * Logs only when the app's debug_mode setting is on; a null context logs nothing.
 */
public class LogUtils {

	private static final String TAG = "PlayKids";

	public static void d(Context context, String message) {
		if (isDebugMode(context)) {
			Log.d(TAG, message);
		}
	}

	public static void i(Context context, String message) {
		if (isDebugMode(context)) {
			Log.i(TAG, message);
		}
	}

	public static void e(Context context, String message, Throwable throwable) {
		if (isDebugMode(context)) {
			Log.e(TAG, message, throwable);
		}
	}

	private static boolean isDebugMode(Context context) {
		// The null check comes first so getResources is never called on null.
		return context != null && context.getResources().getBoolean(R.bool.debug_mode);
	}
}
