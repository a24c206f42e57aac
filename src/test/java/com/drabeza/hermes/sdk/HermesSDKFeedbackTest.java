/*
 * Each test starts from freshProcess, so neither Hermes' singletons nor the test server keep
 * anything from an earlier test; the listener records each callback as one word in calls, and the
 * checks compare that list as text and read the requests the server received.
 */
package com.drabeza.hermes.sdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.drabeza.hermes.HermesTestSupport;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.impl.controller.SyncBufferController;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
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
 * Feedback reaches the server; when the server fails it is queued and the sync buffer sends
 * it later, after a queued install.
 */
@RunWith(RobolectricTestRunner.class)
public class HermesSDKFeedbackTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private final List<String> calls = new ArrayList<String>();
	private final EventListener listener = new EventListener() {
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
			calls.add("error");
		}
	};

	@Before
	public void setUp() {
		HermesTestSupport.freshProcess();
	}

	@Test
	public void feedbackReachesTheServer() {
		HermesTestSupport.init(app, null);
		sendFeedback();

		assertEquals("[success]", calls.toString());
		HermesServer.Received feedback = HermesServer.received("/api/feedback").get(0);
		assertEquals("Too few videos", feedback.param("comment"));
		assertEquals("mom@example.com", feedback.param("email"));
		assertEquals("3", feedback.param("like"));
	}

	@Test
	public void failedFeedbackIsReplayedAfterTheQueuedInstall() {
		HermesServer.fail(true);
		HermesTestSupport.init(app, null);
		sendFeedback();
		assertEquals("[error]", calls.toString());
		// The failed feedback stays as one unregistered FEEDBACK event.
		assertEquals(1, EventsDao.getEventsDao(app).getUnregisteredEventsCount(EventsEnum.FEEDBACK));
		// A failed replay queues the install again, now after the feedback.
		SyncBufferController.initSyncBuffer(app);

		HermesServer.fail(false);
		// Clearing the server's record here makes the order checked below that of the second
		// replay alone.
		HermesServer.reset();
		SyncBufferController.initSyncBuffer(app);

		// With a null type the count covers every kind of event, so neither the install nor the
		// feedback is left queued.
		assertEquals(0, EventsDao.getEventsDao(app).getUnregisteredEventsCount(null));
		List<HermesServer.Received> replayed = HermesServer.received();
		// The install goes out before the feedback.
		assertEquals("/api/1.1/user", replayed.get(0).path);
		assertEquals("/api/feedback", replayed.get(1).path);
		assertEquals("Too few videos", replayed.get(1).param("comment"));
	}

	private void sendFeedback() {
		HermesSDKFactory.getHermesSDK().feedback(app, 3, 3, "mom@example.com", "Too few videos", "{}", listener);
		// Each poll first runs what is queued on Robolectric's main looper, so callbacks posted
		// there reach calls, then stops at the first recorded callback or fails after 10 s.
		HermesTestSupport.await(() -> {
			shadowOf(Looper.getMainLooper()).idle();
			return !calls.isEmpty();
		});
	}
}
