/*
 * Stand-in for the Unity bridge to Mixpanel. It keeps the events tracked, each with the extra
 * properties registered at that moment, and sends nothing.
 */
package com.mixpanel.android.mpmetrics;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class MixPanelAndroidPlugin {

	/** Each event tracked, as "event properties extraProperties". */
	public static final List<String> tracked = new ArrayList<String>();

	private static String extraProperties = "";

	public static void Initialize(Context context, String token) {
	}

	public static void RegisterSuperProperties(String properties) {
	}

	public static void RegisterSuperPropertiesOnce(String properties) {
	}

	public static synchronized void RegisterMixPanelExtraProperties(String properties) {
		extraProperties = properties;
	}

	public static synchronized void ResetMixPanelExtraProperties() {
		extraProperties = "";
	}

	public static synchronized void Track(String event, String properties) {
		tracked.add(event + " " + properties + " " + extraProperties);
	}

	public static void Flush() {
	}
}
