package com.drabeza.hermes;

import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.dao.HermesDao;
import com.drabeza.hermes.sdk.impl.dao.InboxDao;
import com.drabeza.hermes.sdk.impl.util.tracker.TrackerAgent;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import standin.HermesServer;
import standin.StandIns;

/**
 * Starts the stand-ins and forgets the SDK's process-wide state (singletons that keep the context
 * of an earlier test), so each test starts as a fresh process.
 */
public final class HermesTestSupport {

	private HermesTestSupport() {
	}

	public static void freshProcess() {
		StandIns.start();
		HermesServer.reset();
		clear(EventsDao.class, "instance");
		clear(InboxDao.class, "instance");
		clear(HermesDao.class, "instance");
		clear(UserContext.class, "context", "url", "applicationId");
		clear(TrackerAgent.class, "prefs", "dbAdapter");
	}

	static void clear(Class<?> type, String... fields) {
		try {
			for (String name : fields) {
				Field field = type.getDeclaredField(name);
				field.setAccessible(true);
				field.set(null, null);
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Waits up to 10 s for a background thread to bring the condition about. */
	public static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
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
}
