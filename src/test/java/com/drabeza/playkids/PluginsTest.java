/*
 * Drives the app's plugin entry points the way Unity does, by passing call text to AppStart.call,
 * and checks what comes back: messages to Unity since launch, files written, and entries in the
 * analytics libraries and Kiwi's stores. Each test starts from a fresh process, marks the app
 * installed and then launches it, in that order. Billing tests seed purchases through IabHelper
 * before init. The analytics tests note the size of the static event lists first and compare only
 * what was added after that point.
 */
package com.drabeza.playkids;

import android.app.Application;

import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.kiwi.sdk.account.AccountService;
import com.drabeza.kiwi.sdk.event.model.EventData;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.drabeza.kiwi.sdk.session.SessionManager;
import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixPanelAndroidPlugin;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * Unity's calls to the scenario, Google Play, analytics and Kiwi plugins, made on the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class PluginsTest {

	/**
	 * The Robolectric application, which gives the files directory and the context for Kiwi's
	 * event and session stores.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced in each setup, so every test talks to its own launch.
	 */
	private AppStart start;

	@Before
	public void launch() {
		// The order matters: reset to a fresh process, mark as installed, then launch. The launch
		// then skips the first-run install exchange that UnityPlayerActivityTest covers.
		AppStart.freshProcess();
		AppStart.installed();
		start = AppStart.launch();
	}

	@Test
	public void scenarioCallsGiveUnityTheirMessagesAndTheFile() throws Exception {
		// The scenario file goes in the app's files directory, and its path is spliced into the
		// call text as a quoted string argument.
		File file = new File(app.getFilesDir(), "scenario.json");
		start.call("ScenarioPlugin.synchronizeScenario()");
		start.call("ScenarioPlugin.writeScenario(\"" + file + "\")");
		start.call("ScenarioPlugin.updateScenario(2)");
		// Three calls give exactly three messages, in call order. writeScenario answers with
		// ProcessScenario(ok) and updateScenario(2) with UpdateScenarioCallback(ok).
		assertEquals(Arrays.asList("ScenarioManager.Synchronize()", "ScenarioManager.ProcessScenario(ok)",
				"ScenarioManager.UpdateScenarioCallback(ok)"), start.messagesSinceLaunch());
		String scenario = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		// The allowed video ids are written as one comma-separated string, not as a JSON array.
		assertTrue(scenario, scenario.contains("\"allowed_videos_ids\":\"1,2,3\""));

		// A second write is parsed as JSON. This checks that quotes, an ampersand and angle
		// brackets in the welcome text come back unchanged.
		start.call("ScenarioPlugin.writeScenario(\"" + file + "\")");
		JSONObject written = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		assertEquals("Say \"hi\" & <wave>", written.getJSONObject("applicationParameters").getString("welcome_text"));
	}

	@Test
	public void anUnknownScenarioIsAnError() throws Exception {
		start.call("ScenarioPlugin.updateScenario(99)");
		// Id 99 is unknown, so only the error callback arrives and no ok message comes before it.
		assertEquals(Collections.singletonList("ScenarioManager.UpdateScenarioCallback(error)"), start.messagesSinceLaunch());
	}

	@Test
	public void googlePlayCallsGiveUnityTheirMessagesUnpaid() throws Exception {
		start.call("GoogleIABPlugin.init(true)");
		start.call("GoogleIABPlugin.purchaseProduct(\"playkids.a9\", \"payload\")");
		start.call("GoogleIABPlugin.queryInventory([\"playkids.a9\"])");
		// No purchase was seeded, so the purchase fails as not paid. Only the first two messages
		// are compared whole, because the third carries inventory JSON.
		assertEquals(Arrays.asList("GoogleIABManager.billingSupported()",
				"GoogleIABManager.purchaseFailed(Purchase of playkids.a9 not paid.)"), start.messagesSinceLaunch().subList(0, 2));
		String inventory = start.messagesSinceLaunch().get(2);
		assertTrue(inventory, inventory.startsWith("GoogleIABManager.queryInventorySucceeded("));
		// With nothing bought, both the purchases and skus arrays come back empty.
		assertTrue(inventory, inventory.contains("\"purchases\":[]") && inventory.contains("\"skus\":[]"));
	}

	@Test
	public void theInventoryHoldsOnlyTheSkusAskedFor() throws Exception {
		// Two purchases are seeded but the query names only one. The inventory must therefore be
		// filtered to the requested skus.
		IabHelper.addPurchase(app, "playkids.a9.owned", "$1.99");
		IabHelper.addPurchase(app, "playkids.a9.other", "$2.99");
		start.call("GoogleIABPlugin.init(false)");
		start.call("GoogleIABPlugin.queryInventory([\"playkids.a9.owned\"])");
		// The second message is the inventory, because init sends its own message first.
		String inventory = start.messagesSinceLaunch().get(1);
		assertTrue(inventory, inventory.startsWith("GoogleIABManager.queryInventorySucceeded("));
		assertTrue(inventory, inventory.contains("playkids.a9.owned"));
		assertFalse(inventory, inventory.contains("playkids.a9.other"));
	}

	@Test
	public void analyticsCallsReachTheStandInsAndKiwisStore() throws Exception {
		// FlurryAgent.events is static, so its size now marks where this test's events begin.
		int flurry = FlurryAgent.events.size();
		start.call("AnalyticsManager.Init(UnityPlayerActivity)");
		start.call("AnalyticsManager.logEventMixpanel(\"open_wagon\", \"wagon/3;\", 8, 8)");
		start.call("AnalyticsManager.logEvent(\"open_wagon\", 1, 8, 8)");
		Map<String, String> video = new HashMap<String, String>();
		video.put("videoId", "7");
		// KiwiPlugin is called directly rather than through AppStart.call. settle then lets the
		// pending work finish before the stores are read.
		KiwiPlugin.instance().logEvent("play_video", video);
		start.settle();

		// Mixpanel records the event name, a space, the path and a trailing space.
		assertEquals("open_wagon wagon/3; ", MixPanelAndroidPlugin.tracked.get(MixPanelAndroidPlugin.tracked.size() - 1));
		assertEquals(Collections.singletonList("open_wagon"), FlurryAgent.events.subList(flurry, FlurryAgent.events.size()));
		// findOldest(10) returns a map. Its first value is the play_video event, and its payload
		// equals the map passed in.
		EventData stored = new EventRepository(app).findOldest(10).values().iterator().next();
		assertEquals("play_video", stored.getExternalEventType());
		assertEquals(video, stored.getPayload());
	}

	@Test
	public void eventsOfAnotherProductAreNotLogged() throws Exception {
		int flurry = FlurryAgent.events.size();
		int mixpanel = MixPanelAndroidPlugin.tracked.size();
		start.call("AnalyticsManager.Init(UnityPlayerActivity)");
		start.call("AnalyticsManager.logEvent(\"open_wagon\", 1, 8, 7)");
		start.call("AnalyticsManager.logEventMixpanel(\"open_wagon\", \"\", 8, 7)");
		// None of the three calls adds an event. That includes this logEvent, whose last two
		// numbers match the logged call in the previous test but whose second argument differs.
		start.call("AnalyticsManager.logEvent(\"open_wagon\", 2, 8, 8)");
		assertEquals(flurry, FlurryAgent.events.size());
		assertEquals(mixpanel, MixPanelAndroidPlugin.tracked.size());
	}

	@Test
	public void kiwiPluginCountsSessionsAndChecksSubscriptions() throws Exception {
		// The setup launch is session 1, and closing and launching again makes it session 2.
		assertEquals(Integer.valueOf(1), SessionManager.getInstance(app).getSequentialSessionId());
		assertNotNull(AccountService.getInstance(app).getLocalAccountSubscriptions());
		start.close();
		AppStart.launch();
		assertEquals(Integer.valueOf(2), SessionManager.getInstance(app).getSequentialSessionId());
	}
}
