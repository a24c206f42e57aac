/*
 * Stand-in for the Unity engine's native side under Robolectric: NativeActivity.onCreate loads the
 * engine's native library (libunity.so), which can't be had here, so it runs only Activity's own
 * onCreate. NativeActivity's other calls into native code do nothing under Robolectric.
 */
package com.drabeza.playkids;

import android.app.Activity;
import android.app.NativeActivity;
import android.os.Bundle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import static org.robolectric.util.reflector.Reflector.reflector;

@Implements(NativeActivity.class)
public class ShadowNativeActivity extends ShadowActivity {

	/**
	 * This replaces NativeActivity.onCreate, so the engine library is never loaded.
	 */
	@Implementation
	protected void onCreate(Bundle savedInstanceState) {
		// @Direct runs Activity.onCreate itself and skips NativeActivity's override, so the
		// lifecycle still gets past onCreate.
		reflector(ActivityReflector.class, realActivity).onCreate(savedInstanceState);
	}

	@ForType(Activity.class)
	interface ActivityReflector {

		@Direct
		void onCreate(Bundle savedInstanceState);
	}
}
