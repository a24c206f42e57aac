/*
 * Drives the public SDK interface after a fresh init and checks both the returned values and the
 * requests HermesServer recorded. Calls such as updateScenario, getUser and validatePromocode
 * return their answer directly, while validateKey and trackEvent finish later, so those tests poll
 * with HermesTestSupport.await. The userId returned by init is the one the requests must carry.
 */
package com.drabeza.hermes.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drabeza.hermes.HermesTestSupport;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.controller.UserController;
import com.drabeza.hermes.sdk.listener.EventListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import standin.HermesServer;

/**
 * Scenario change, user profile and alive, promocode, referrer key and custom event,
 * through IHermesSDK for an installed user.
 */
@RunWith(RobolectricTestRunner.class)
public class HermesSDKUserTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final IHermesSDK hermes = HermesSDKFactory.getHermesSDK();
	private String userId;

	@Before
	public void setUp() {
		HermesTestSupport.freshProcess();
		userId = HermesTestSupport.init(app, null);
	}

	@Test
	public void updateScenarioChangesTheStoredScenarioOnlyWhenTheServerTakesIt() {
		// Status 0 means the server took scenario 2 and the stored scenario follows it; the status
		// 2 returned for scenario 99 leaves the stored id at 2.
		assertEquals(Integer.valueOf(0), hermes.updateScenario(app, 2).getStatusCode());
		assertEquals(Integer.valueOf(2), hermes.getScenarioV2(app).getId());

		assertEquals(Integer.valueOf(2), hermes.updateScenario(app, 99).getStatusCode());
		assertEquals(Integer.valueOf(2), hermes.getScenarioV2(app).getId());
	}

	@Test
	public void getUserAndAliveReachTheServer() {
		UserObject user = hermes.getUser(app);
		assertEquals(Integer.valueOf(1), user.getScenario().getId());
		assertNull(user.getExternalMediaPartnerId());

		// alive is called on the controller directly; the assertion reads the event type of the
		// first recorded /api/event request.
		assertNotNull(UserController.alive(new UserContext(app)));
		assertEquals("ALIVE", HermesServer.received("/api/event").get(0).param("event_type"));
	}

	@Test
	public void aPromocodeIsNotFound() {
		String answer = hermes.validatePromocode("FREEMONTH", userId);

		// The answer doubles as the assertion message, so a failing run shows what came back.
		assertTrue(answer, answer.contains("PROMOCODE_NOT_FOUND"));
		// The promocode path has no /api prefix; the count is taken on this exact path.
		assertEquals(1, HermesServer.received("/1.1/user/" + userId + "/promocode/validate/FREEMONTH").size());
	}

	@Test
	public void anUnknownReferrerKeyEndsInHandleErrorOnTheMainThread() {
		// Each callback appends its name, so the final list shows which callbacks ran and in what
		// order.
		List<String> calls = new ArrayList<String>();
		hermes.validateKey("playkids.carrier.monthly", "KEY123", new EventListener() {
			@Override
			public void handleSuccess() {
				calls.add("success");
			}

			@Override
			public int handleTry() {
				calls.add("try");
				return 0;
			}

			@Override
			public void handleError() {
				// Records whether the error callback ran on the main looper's thread.
				calls.add("error " + (Looper.myLooper() == Looper.getMainLooper()));
			}
		});

		HermesTestSupport.await(() -> {
			// The main looper is idled on every poll so a callback posted to it can run.
			shadowOf(Looper.getMainLooper()).idle();
			return !calls.isEmpty();
		});
		// Exactly one entry: no success and no retry, and the error arrived on the main thread.
		assertEquals("[error true]", calls.toString());
		String body = HermesServer.received("/validateKey").get(0).body;
		assertTrue(body, body.contains("\"key\":\"KEY123\"") && body.contains("\"user_id\":\"" + userId + "\""));
	}

	@Test
	public void trackEventSendsTheEventData() {
		hermes.trackEvent(app, "{\"videoId\":\"7\"}");

		// Sent asynchronously, so the test waits for the first /api/event request; event_data must
		// equal the JSON passed in, unchanged.
		HermesTestSupport.await(() -> !HermesServer.received("/api/event").isEmpty());
		assertEquals("{\"videoId\":\"7\"}", HermesServer.received("/api/event").get(0).param("event_data"));
	}
}
