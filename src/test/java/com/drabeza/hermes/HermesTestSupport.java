package com.drabeza.hermes;

import android.content.Context;

import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.controller.ActivityController;
import com.drabeza.hermes.sdk.impl.controller.BillingIabHelperController;
import com.drabeza.hermes.sdk.impl.controller.SyncBufferController;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.dao.HermesDao;
import com.drabeza.hermes.sdk.impl.dao.InboxDao;
import com.drabeza.hermes.sdk.impl.util.tracker.TrackerAgent;
import com.drabeza.hermes.sdk.listener.InstallEventListener;
import com.drabeza.hermes.sdk.listener.ListenerControl;
import com.drabeza.kiwi.sdk.KiwiTestSupport;
import com.drabeza.playkids.R;

import java.lang.reflect.Field;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import standin.HermesServer;

/**
 * Starts the stand-ins and makes each test a fresh process for Hermes and Kiwi: the SDKs'
 * singletons keep the context of the test that made them, and Robolectric gives each test a new
 * application.
 */
public final class HermesTestSupport {

	private HermesTestSupport() {
	}

	public static void freshProcess() {
		try {
			KiwiTestSupport.freshProcess();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		// Clears what HermesServer recorded during the previous test.
		HermesServer.reset();
		set(EventsDao.class, "instance", null);
		set(InboxDao.class, "instance", null);
		set(HermesDao.class, "instance", null);
		set(SyncBufferController.class, "instance", null);
		set(BillingIabHelperController.class, "instance", null);
		set(UserContext.class, "context", null);
		set(UserContext.class, "url", null);
		set(UserContext.class, "applicationId", null);
		set(TrackerAgent.class, "prefs", null);
		set(TrackerAgent.class, "dbAdapter", null);
		set(ActivityController.class, "activityCount", 0);
		set(ListenerControl.class, "attempts", 0);
		try {
			// The counter is zeroed in place rather than replaced, so anything holding the same
			// AtomicInteger sees the reset too.
			Field seq = TrackerAgent.class.getDeclaredField("SEQ");
			seq.setAccessible(true);
			((AtomicInteger) seq.get(null)).set(0);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Runs HermesSDK's init as the app does (sandbox, no campaign wait) and waits for its flow to
	 * end; gives the stored user id.
	 */
	public static String init(Context context, InstallEventListener listener) {
		runAndJoin(() -> HermesSDKFactory.getHermesSDK().init(context, new Properties(),
				context.getString(R.string.HERMES_APPLICATION_ID), context.getString(R.string.SENDER_ID),
				context.getResources().getBoolean(R.bool.hermes_sandbox), null, null, null, listener, false,
				context.getString(R.string.GOOGLE_PLAY_LICENSE_KEY)));
		// This is read only after the init threads have ended; it is null when the install failed.
		return context.getSharedPreferences("mypref", Context.MODE_PRIVATE).getString("userId", null);
	}

	/** Runs the action and waits for the plain threads it started. */
	public static void runAndJoin(Runnable action) {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		action.run();
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Only threads with Java's default names are waited for; named or pooled threads, and
			// threads they start later, are not.
			if (!before.contains(thread) && thread.getName().startsWith("Thread-")) {
				try {
					// Each thread gets up to 20 s; one still running after that is left behind
					// without failing the test.
					thread.join(20000);
				} catch (InterruptedException e) {
					throw new AssertionError(e);
				}
			}
		}
	}

	/** Waits up to 10 s for a background thread to bring the condition about. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		// The condition runs on the test thread every 20 ms, so it may also drive the main looper.
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	private static void set(Class<?> type, String name, Object value) {
		try {
			// Static fields only, since the target object is null; a renamed field fails the
			// setup.
			Field field = type.getDeclaredField(name);
			field.setAccessible(true);
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
