/*
 * Launches UnityPlayerActivity through AppStart with different intents and device states, then
 * checks what the activity tells Unity, what it stores and what it asks of the Hermes server. Each
 * test begins from a fresh process. Tests not about the first install call AppStart.installed()
 * before launching. Messages to Unity are read as text, either all since the fresh process through
 * AppStart.messages() or only those since launch; urlSchemes picks out the scheme messages by
 * their prefix. Device answers are set on Robolectric's shadows of the connectivity, telephony and
 * file-system services, then read back through AppStart.call.
 */
package com.drabeza.playkids;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.drabeza.playkids.activities.alternativeLaunchers.ParentsLauncherActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.util.Arrays;
import java.util.Collections;

import standin.HermesServer;
import standin.TelcelHeaderService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The launch, links into Unity, the device answers, the promocode and the MiTelcel header call.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityPlayerActivityTest {

	/**
	 * The prefix of each message that hands Unity a URL scheme; the scheme itself follows in
	 * parentheses.
	 */
	private static final String URL_SCHEME = "UrlSchemeManager.GetUrlSchemeCallback";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void freshProcess() {
		AppStart.freshProcess();
	}

	@Test
	public void firstLaunchInstallsWithHermesAndALaterLaunchKeepsTheUser() {
		// The first launch, without installed(), registers the user with Hermes and stores the id
		// in mypref. Synchronize follows only a successful install, as aFailedInstallTellsUnity
		// shows.
		AppStart.launch().close();
		String userId = app.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("userId", null);
		assertNotNull(userId);
		assertTrue(AppStart.messages().contains("ScenarioManager.Synchronize()"));

		AppStart.launch();
		assertEquals(userId, app.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("userId", null));
		// The second launch reuses the stored id, so the server saw exactly one user-creating
		// POST.
		assertEquals(1, installs());
	}

	@Test
	public void aFailedInstallTellsUnity() {
		// With the server failing, Unity gets the install error callback and synchronizing never
		// starts.
		HermesServer.fail(true);
		AppStart.launch();
		assertTrue(AppStart.messages().contains("ScenarioManager.HermesInstallErrorCallback()"));
		assertFalse(AppStart.messages().contains("ScenarioManager.Synchronize()"));
	}

	@Test
	public void aPushToAWagonGivesItsUrlScheme() {
		AppStart.installed();
		// The mov extra carries a JSON payload, and its pd value v3 becomes the scheme for wagon
		// 3.
		AppStart.launch(new Intent(Intent.ACTION_MAIN).putExtra("mov", "{\"pd\":\"v3\"}"));
		assertTrue(AppStart.messages().contains(URL_SCHEME + "(playkids://wagon_index/3)"));
	}

	@Test
	public void pushDestinationsSubscriptionAndPlayStoreOthersNothing() {
		AppStart.installed();
		// pd S becomes the subscription scheme.
		AppStart.launch(new Intent().putExtra("mov", "{\"pd\":\"S\"}")).close();
		assertEquals(Collections.singletonList(URL_SCHEME + "(playkids://subscription)"), urlSchemes());

		AppStart store = AppStart.launch(new Intent().putExtra("mov", "{\"pd\":\"ps\"}"));
		// pd ps sends no scheme and instead starts the Play Store listing for the app's own
		// package.
		assertEquals(Uri.parse("market://details?id=com.drabeza.playkids"), store.started.get(0).getData());
		store.close();

		// pd v3a gives no scheme, so the count stays at the one scheme from the S push.
		AppStart.launch(new Intent().putExtra("mov", "{\"pd\":\"v3a\"}"));
		assertEquals(1, urlSchemes().size());
	}

	@Test
	public void theParentsLauncherOpensTheAppOnItsSchemeOnce() {
		AppStart.installed();
		// Setting up the parents launcher starts the main activity, and the intent it started is
		// then launched.
		Robolectric.buildActivity(ParentsLauncherActivity.class).setup();
		AppStart start = AppStart.launch(shadowOf(app).getNextStartedActivity());
		assertEquals(Collections.singletonList(URL_SCHEME + "(playkids://subscription)"), urlSchemes());
		assertTrue(start.activity.wasAltLauncherCalled());
		assertEquals("Parents", start.activity.getIconUsedToOpen());

		// A pause and resume after launch clears the alt-launcher flag and does not send the
		// scheme a second time.
		start.controller.pause().resume();
		assertFalse(start.activity.wasAltLauncherCalled());
		assertEquals(1, urlSchemes().size());
	}

	@Test
	public void theUrlSchemeOfTheIntentGoesToUnityOnceDataFirst() throws Exception {
		AppStart.installed();
		// Both the intent data and the percent-encoded url extra carry a scheme.
		AppStart start = AppStart.launch(new Intent(Intent.ACTION_VIEW, Uri.parse("playkids://wagon_index/2"))
				.putExtra("url", "playkids%3A%2F%2Fplayground").putExtra("diasgratis", "7"));
		start.call("UnityPlayerActivity.getUrlScheme()");
		start.call("UnityPlayerActivity.getUrlScheme()");
		// Three calls give only two schemes: the intent data first, then the decoded url extra.
		// The third call adds nothing.
		start.call("UnityPlayerActivity.getUrlScheme()");
		// The diasgratis extra reaches Unity as the free-days count, 7.
		start.call("UnityPlayerActivity.checkIfReceivedFreeDays()");
		assertEquals(Arrays.asList(URL_SCHEME + "(playkids://wagon_index/2)", URL_SCHEME + "(playkids://playground)",
				"SubscriptionManager.ReceivedFreeDaysCallback(7)"), start.messagesSinceLaunch());
	}

	@Test
	public void deviceAnswersFollowTheDevice() throws Exception {
		AppStart.installed();
		AppStart start = AppStart.launch();
		ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		// Wi-Fi is connected and mobile is not, so isConnected is true through Wi-Fi alone and
		// isConnectedVia3G is false.
		shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.DISCONNECTED));
		TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setLine1Number("5215512345678");
		shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
		// 4096-byte blocks: 1,000,000 in all, 250,000 free (25 %, 976 MB)
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 250000, 250000);

		assertEquals(true, start.call("UnityPlayerActivity.isConnected()"));
		assertEquals(true, start.call("UnityPlayerActivity.isConnectedViaWifi()"));
		assertEquals(false, start.call("UnityPlayerActivity.isConnectedVia3G()"));
		assertEquals("5215512345678", start.call("UnityPlayerActivity.getMsisdn()"));
		assertEquals(false, start.call("UnityPlayerActivity.hasSimcard()"));
		// Free space is free blocks times 4096 bytes: 250,000 × 4096 = 1,024,000,000.
		assertEquals(1024000000L, start.call("UnityPlayerActivity.getFreeSpace()"));
		assertEquals(1, start.call("UnityPlayerActivity.getVersionCode()"));
		assertEquals(false, start.call("UnityPlayerActivity.wasAltLauncherCalled()"));
	}

	@Test
	public void sufficientMemoryNeedsBothLimitsExceeded() throws Exception {
		AppStart.installed();
		AppStart start = AppStart.launch();
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000000, 250000, 250000);
		// Both limits must be strictly exceeded. At 25 % free and 976 MB available, 20 and 900
		// pass. Setting either limit equal to the free amount, 25 or 976, fails.
		assertEquals(true, start.call("UnityPlayerActivity.hasSufficientMemory(20, 900)"));
		assertEquals(false, start.call("UnityPlayerActivity.hasSufficientMemory(25, 900)"));
		assertEquals(false, start.call("UnityPlayerActivity.hasSufficientMemory(20, 976)"));
	}

	@Test
	public void thePopupFlagIsShownOnce() throws Exception {
		AppStart.installed();
		AppStart start = AppStart.launch();
		SharedPreferences playkids = app.getSharedPreferences(UnityPlayerActivity.PREFS_FILE_NAME, Context.MODE_PRIVATE);
		assertEquals(false, start.call("UnityPlayerActivity.showPopupOnNextOpen()"));
		// The flag lives in the PREFS_FILE_NAME prefs. Reading it true also clears it, so the next
		// call returns false.
		playkids.edit().putBoolean("SP_CB_SHOW_POPUP_ON_NEXT_OPEN", true).commit();
		assertEquals(true, start.call("UnityPlayerActivity.showPopupOnNextOpen()"));
		assertEquals(false, start.call("UnityPlayerActivity.showPopupOnNextOpen()"));
	}

	@Test
	public void promocodeValidationGivesUnityTheServersAnswer() throws Exception {
		AppStart.installed();
		AppStart start = AppStart.launch();
		String userId = app.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("userId", null);
		// The server's PROMOCODE_NOT_FOUND answer reaches Unity as the raw JSON.
		start.call("UnityPlayerActivity.validatePromocode(\"ABC\")");
		assertEquals(Collections.singletonList("SubscriptionManager.PromocodeValidationCallback("
				+ "{\"status_code\":1,\"status_message\":\"PROMOCODE_NOT_FOUND\"})"), start.messagesSinceLaunch());
		// The request path embeds the user id stored at install and the code being checked.
		assertEquals("/api/1.1/user/" + userId + "/promocode/validate/ABC", HermesServer.received("/promocode/").get(0).path);
	}

	@Test
	public void aPromocodeTheServerFailsOnGivesUnityAnEmptyAnswer() throws Exception {
		AppStart.installed();
		AppStart start = AppStart.launch();
		HermesServer.fail(true);
		start.call("UnityPlayerActivity.validatePromocode(\"ABC\")");
		// A failing server still produces the callback, but with an empty argument.
		assertEquals(Collections.singletonList("SubscriptionManager.PromocodeValidationCallback()"), start.messagesSinceLaunch());
	}

	@Test
	public void launchCallsTheMiTelcelHeaderService() {
		AppStart.installed();
		int before = TelcelHeaderService.requests.size();
		AppStart.launch();
		// Each launch sends exactly one request to the carrier header service.
		assertEquals(before + 1, TelcelHeaderService.requests.size());
	}

	/**
	 * Counts installs. Only POSTs whose path is exactly /api/1.1/user are kept, so other methods
	 * and longer paths are left out.
	 */
	private static long installs() {
		return HermesServer.received("/api/1.1/user").stream()
				.filter(r -> r.method.equals("POST") && r.path.equals("/api/1.1/user")).count();
	}

	/**
	 * Gathers every URL scheme message since the fresh process, across all launches, in the order
	 * sent.
	 */
	private static java.util.List<String> urlSchemes() {
		java.util.List<String> found = new java.util.ArrayList<String>();
		for (String message : AppStart.messages()) {
			if (message.startsWith(URL_SCHEME)) {
				found.add(message);
			}
		}
		return found;
	}
}
