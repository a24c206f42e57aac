/*
 * Starts sessions on a fresh SDK and checks what the session work sends to HermesServer and
 * broadcasts to the app. That work runs off the test thread, so each test first waits for the
 * scenario-synchronized broadcast count and only then reads the requests the server recorded. The
 * open request is throttled while the user fetch repeats, so two back-to-back sessions give one
 * open but two user GETs.
 */
package com.drabeza.hermes.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;

import com.drabeza.hermes.HermesTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ConcurrentModificationException;

import standin.HermesServer;

/**
 * A session start sends "open" (at most once per 5 minutes), refreshes the scenario and tells
 * the app, and the first one in the process reaches the install tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class HermesSDKSessionTest {

	/**
	 * Compared with each broadcast intent's action; only intents with exactly this action are
	 * counted.
	 */
	private static final String SYNCHRONIZED = "com.drabeza.hermes.sdk.intent.SCENARIO_SYNCHRONIZED.3f2a9c1e_playkids_android";

	private final Application app = RuntimeEnvironment.getApplication();
	private String userId;

	@Before
	public void setUp() {
		HermesTestSupport.freshProcess();
		userId = HermesTestSupport.init(app, null);
		// Reset after init, so the counts asserted below, such as a single open, start from the
		// test's own calls.
		HermesServer.reset();
	}

	@Test
	public void startSessionOpensRefreshesTheScenarioAndTracksTheInstall() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		HermesSDKFactory.getHermesSDK().startSession(activity);

		// Waiting for the broadcast first makes sure the session thread has finished sending open
		// and fetching the user.
		HermesTestSupport.await(() -> synchronizedBroadcasts() == 1);
		HermesServer.Received open = HermesServer.received("/api/open").get(0);
		assertEquals("3f2a9c1e-playkids-android", open.param("application_id"));
		assertEquals("initialize", open.param("extra"));
		assertTrue(open.param("mid").contains("\"sdkVersion\":\"3.0.35\""));
		assertEquals("GET", HermesServer.received("/api/1.1/user/" + userId).get(0).method);
		// The tracker event is awaited on its own, since it may arrive after the broadcast; its
		// body must hold sequence 0.
		HermesTestSupport.await(() -> HermesServer.received("/api/tracker/event/live/v2").size() == 1);
		assertTrue(HermesServer.received("/api/tracker/event/live/v2").get(0).body.contains("\"seqs\":[0]"));
	}

	@Test
	public void anotherSessionWithinFiveMinutesSendsNoOpen() {
		Activity activity = Robolectric.buildActivity(Activity.class).create().get();
		HermesSDKFactory.getHermesSDK().startSession(activity);
		HermesSDKFactory.getHermesSDK().startSession(activity);

		// Two broadcasts show both sessions refreshed the scenario, even though only the first
		// sent open.
		HermesTestSupport.await(() -> synchronizedBroadcasts() == 2);
		assertEquals(1, HermesServer.received("/api/open").size());
		assertEquals(2, HermesServer.received("/api/1.1/user/" + userId).size());
	}

	private long synchronizedBroadcasts() {
		try {
			// A count of -1 never equals the awaited 1 or 2, so await simply polls again.
			return shadowOf(app).getBroadcastIntents().stream().filter(i -> SYNCHRONIZED.equals(i.getAction())).count();
		} catch (ConcurrentModificationException e) {
			// The session thread was adding one just then.
			return -1;
		}
	}
}
