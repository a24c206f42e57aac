/*
 * Runs CustomKiwiGCMIntentService directly on push intents and counts the notifications posted. A
 * push shows only when it has a mov payload and ALLOW_PUSH_NOTIFICATIONS is 1 in the playkids
 * prefs. A stored 0 suppresses it even when mov is present.
 */
package com.drabeza.playkids.receivers;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CustomKiwiGCMIntentServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Test
	public void aPushIsShownOnlyWithAMovAndWhilePushesAreAllowed() {
		Intent push = new Intent().putExtra("message", "New videos!").putExtra("mov", "{\"pd\":\"v3\"}");

		// A push without mov shows nothing, before any setting is stored.
		handle(new Intent().putExtra("message", "New videos!"));
		assertEquals(0, shown());

		app.getSharedPreferences("playkids", Context.MODE_PRIVATE).edit().putInt("ALLOW_PUSH_NOTIFICATIONS", 0).commit();
		handle(push);
		assertEquals(0, shown());

		// Once the setting is 1, the same push shows and the count reaches one.
		app.getSharedPreferences("playkids", Context.MODE_PRIVATE).edit().putInt("ALLOW_PUSH_NOTIFICATIONS", 1).commit();
		handle(push);
		assertEquals(1, shown());
	}

	private void handle(Intent push) {
		// handleIntent runs the service's work on this thread, so the notification count can be
		// read right after.
		Robolectric.buildIntentService(CustomKiwiGCMIntentService.class, push).handleIntent();
	}

	private int shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size();
	}
}
