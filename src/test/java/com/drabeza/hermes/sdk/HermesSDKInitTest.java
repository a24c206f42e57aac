/*
 * Runs HermesSDK's init against the test server from a fresh process per test and checks what it
 * leaves: the listener's calls in order, the requests received, the stored user id and scenario,
 * the success broadcast, the queued events and the log. The last test queues installs by calling
 * ListenerControl.handleTry itself, without init.
 */
package com.drabeza.hermes.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

import com.drabeza.hermes.HermesTestSupport;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.impl.controller.SyncBufferController;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.dao.HermesDao;
import com.drabeza.hermes.sdk.listener.InstallEventListener;
import com.drabeza.hermes.sdk.listener.ListenerControl;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import standin.HermesServer;

/**
 * Init installs the user, or queues the install when the server fails, for the sync buffer to
 * send later.
 */
@RunWith(RobolectricTestRunner.class)
public class HermesSDKInitTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>();
	private final InstallEventListener listener = new InstallEventListener() {
		@Override
		public int handleTry(int attempt, String error) {
			calls.add("try " + attempt + " " + error);
			return 0;
		}

		@Override
		public void handleSuccess(ScenarioV2 scenario) {
			calls.add("success " + scenario.getId());
		}

		@Override
		public void handleError(int error, String info) {
			calls.add("error " + error);
		}
	};

	@Before
	public void setUp() {
		HermesTestSupport.freshProcess();
	}

	@Test
	public void installStoresTheUserAndItsScenario() {
		// init returns only after the threads it started end, so the calls, requests and stored
		// values checked below are already final.
		String userId = HermesTestSupport.init(app, listener);

		assertEquals("[success 1]", calls.toString());
		HermesServer.Received install = HermesServer.received("/1.1/user").get(0);
		// The install body carries the application id from the app's string resources and a push
		// token with the expected prefix.
		assertTrue(install.body, install.body.contains("\"application_id\":\"3f2a9c1e-playkids-android\""));
		assertTrue(install.body, install.body.contains("\"push_token\":\"gcm-100000000001-"));
		assertNotNull(userId);
		assertEquals(Integer.valueOf(1), HermesSDKFactory.getHermesSDK().getScenarioV2(app).getId());
		// The allowed_videos_ids parameter is read back as JSON array text.
		assertEquals("[\"1\",\"2\",\"3\"]",
				HermesSDKFactory.getHermesSDK().getScenarioV2(app).getApplicationParameters().get("allowed_videos_ids"));
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// The success broadcast must name the stored user id and be limited to this app's package,
		// so other apps do not receive it.
		Intent installed = broadcasts.stream()
				.filter(i -> "com.drabeza.playkids.HERMES_INSTALL_SUCCESS".equals(i.getAction())).findFirst().get();
		assertEquals(userId, installed.getStringExtra("userId"));
		assertEquals(app.getPackageName(), installed.getPackage());
		// The request body, push token included, must appear in no log message.
		assertNotLogged(install.body);
	}

	@Test
	public void aFailedInstallIsQueuedAndTheSyncBufferSendsItLater() {
		HermesServer.fail(true);
		HermesTestSupport.init(app, listener);

		// Exactly one try is reported before error 5; no user id is stored and one install is
		// queued.
		assertEquals("[try 1 HERMES_SERVER_EXCEPTION, error 5]", calls.toString());
		SharedPreferences prefs = app.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		assertNull(prefs.getString("userId", null));
		assertEquals(1, EventsDao.getEventsDao(app).getUnregisteredEventsCount(EventsEnum.INSTALL));

		HermesServer.fail(false);
		// With the server answering again, the sync buffer sends the queued install, which stores
		// the user and scenario and empties the queue.
		SyncBufferController.initSyncBuffer(app);

		assertNotNull(prefs.getString("userId", null));
		assertEquals(Integer.valueOf(1), HermesSDKFactory.getHermesSDK().getScenarioV2(app).getId());
		assertEquals(0, EventsDao.getEventsDao(app).getUnregisteredEventsCount(null));
	}

	@Test
	public void aSandboxUserIsInstalledAndUpdatedAsSandboxNotInstalledAgain() {
		HermesTestSupport.init(app, listener);
		// The second init finds the stored user, so it must update it rather than post a second
		// install.
		HermesTestSupport.init(app, listener);

		// Only POSTs count as installs.
		List<HermesServer.Received> installs = HermesServer.received("/1.1/user").stream().filter(r -> r.method.equals("POST")).collect(Collectors.toList());
		assertEquals(1, installs.size());
		assertTrue(installs.get(0).body, installs.get(0).body.contains("\"homolog\":true"));
		HermesServer.Received update = HermesServer.received("/1.0/user/").stream()
				.filter(r -> r.method.equals("POST")).findFirst().get();
		// Both the install and the update carry homolog true, and the update body is not logged
		// either.
		assertTrue(update.body, update.body.contains("\"homolog\":true"));
		assertNotLogged(update.body);
	}

	@Test
	public void aQueuedInstallReplacesTheLastWithItsExtrasAndLeavesTheSharedDatabaseOpen() {
		// This connection, opened before queuing, must still be open afterwards.
		SQLiteDatabase reader = HermesDao.getHermesDao(app).getReadableDatabase();
		new ListenerControl().handleTry(app, null, "first", null, null, null, 5, "HERMES_SERVER_EXCEPTION");
		// The second attempt uses quotes, a backslash and markup characters, so the extras must be
		// stored and read back unchanged.
		new ListenerControl().handleTry(app, null, "utm=a&b<c>", "fb'\\\"1", null, null, 5, "HERMES_SERVER_EXCEPTION");

		assertTrue(reader.isOpen());
		EventsDao events = EventsDao.getEventsDao(app);
		// Two queued installs leave one, holding the extras of the second.
		assertEquals(1, events.getUnregisteredEventsCount(EventsEnum.INSTALL));
		Map<String, Object> extras = events.getUnregisteredEvents(EventsEnum.INSTALL).peek().getExtraParameters();
		assertEquals("utm=a&b<c>", extras.get("CampaignId"));
		assertEquals("fb'\\\"1", extras.get("FacebookId"));
		// Only the two ids are kept as extras.
		assertEquals(2, extras.size());
	}

	private static void assertNotLogged(String body) {
		// ShadowLog holds every message logged during the test.
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			assertFalse(item.msg, item.msg.contains(body));
		}
	}
}
