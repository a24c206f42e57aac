/*
 * Follows two GCM pushes from the first launch to the tap. The launch registers a token and sends
 * it in Hermes's user creation body. A push without a t extra is run through
 * CustomKiwiGCMIntentService. A push with t starts Hermes's service, which reports the receipt and
 * posts the notification. Tapping that notification reports the open with the t value as push id,
 * and the activity it starts is launched and given the mov wagon scheme.
 */
package com.drabeza.playkids.receivers;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.drabeza.hermes.HermesTestSupport;
import com.drabeza.hermes.sdk.services.HermesSDKGCMIntentService;
import com.drabeza.playkids.AppStart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HermesServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** GCM pushes shown by Kiwi or by Hermes; a Hermes push tapped opens the game where it points. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		AppStart.freshProcess();
	}

	@Test
	public void aPushIsShownReportedAndItsTapOpensTheGameAtItsWagon() throws Exception {
		AppStart.launch().close();
		String token = app.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("gcmRegistrationId", "");
		// The token registered at launch is what the user creation body carries as push_token.
		assertTrue(token.startsWith("gcm-100000000001-"));
		assertTrue(HermesServer.received("/api/1.1/user").get(0).body.contains("\"push_token\":\"" + token + "\""));

		// Sent as an ordered broadcast, as GCM delivers it. The started service is then run by
		// hand as CustomKiwiGCMIntentService.
		app.sendOrderedBroadcast(push().putExtra("message", "New games!").putExtra("mov", "{\"pd\":\"v2\"}"), null);
		shadowOf(Looper.getMainLooper()).idle();
		Robolectric.buildIntentService(CustomKiwiGCMIntentService.class, shadowOf(app).getNextStartedService()).handleIntent();
		assertEquals("New games!", shown().extras.getString("android.text"));

		app.sendOrderedBroadcast(push().putExtra("t", "p1").putExtra("alert", "PlayKids").putExtra("message", "New videos!")
				.putExtra("ticker", "New videos!").putExtra("mov", "{\"pd\":\"v3\"}"), null);
		shadowOf(Looper.getMainLooper()).idle();
		Intent hermes = shadowOf(app).getNextStartedService();
		assertEquals(HermesSDKGCMIntentService.class.getName(), hermes.getComponent().getClassName());
		// The broadcast started Hermes's service rather than Kiwi's, and runAndJoin runs it while
		// waiting on its work before the server records are read.
		HermesTestSupport.runAndJoin(() -> Robolectric.buildIntentService(HermesSDKGCMIntentService.class, hermes).handleIntent());
		assertEquals("ANDROID_PUSH_RECEIVED_EVENT", HermesServer.received("/api/event").get(0).param("event_type"));
		assertEquals("New videos!", shown().extras.getString("android.text"));

		// Tapping fires the content intent, and the open report reaches the server asynchronously,
		// so the test awaits it.
		shown().contentIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		HermesTestSupport.await(() -> !HermesServer.received("/api/push/open").isEmpty());
		assertEquals("p1", HermesServer.received("/api/push/open").get(0).param("push_id"));
		// The activity started by the tap is launched, and its mov pd v3 becomes the wagon-3
		// scheme.
		AppStart.launch(shadowOf(app).getNextStartedActivity());
		assertTrue(AppStart.messages().contains("UrlSchemeManager.GetUrlSchemeCallback(playkids://wagon_index/3)"));
	}

	private Intent push() {
		return new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
	}

	private Notification shown() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
	}
}
