package com.drabeza.hermes.sdk.listener;

import android.content.Context;

import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.InstallPostResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the outcome of an install request to its listener.
 */
public class ListenerControl {

	/**
	 * Failed install tries in this process since the last success.
	 */
	private static int attempts = 0;

	/**
	 * Resets the shared try count, so the next failure counts as attempt 1 again. response must
	 * not be null.
	 */
	public static void handleSuccess(InstallEventListener listener, InstallPostResponse response) {
		attempts = 0;
		listener.handleSuccess(response.getScenario());
	}

	/**
	 * Queues the install for the sync buffer, replacing an earlier queued one, then asks the
	 * listener. The listener itself is not queued: the stored extras come back as strings.
	 */
	public void handleTry(Context context, UserContext userContext, String campaignId, String userFacebookId,
			ScenarioV2 fallbackScenario, InstallEventListener listener, int errorCode, String errorName) {
		// Only values that were given are put, so a missing key means the caller passed null.
		Map<String, Object> extras = new HashMap<String, Object>();
		if (campaignId != null) {
			extras.put("CampaignId", campaignId);
		}
		if (userFacebookId != null) {
			extras.put("FacebookId", userFacebookId);
		}
		if (fallbackScenario != null) {
			extras.put("FallbackScenario", fallbackScenario);
		}
		EventInformation eventInformation = new EventInformation();
		eventInformation.setEventType(EventsEnum.INSTALL);
		eventInformation.setExtraParameters(extras);
		EventsDao eventsDao = EventsDao.getEventsDao(context);
		// Drops the earlier queued install before adding this one, so repeated failures do not
		// stack installs in the buffer.
		eventsDao.deleteFirstEvent(EventsEnum.INSTALL);
		eventsDao.insert(eventInformation);

		// The count is static and shared by every instance. With a null listener, short-circuiting
		// skips the increment, so tries without a listener are not counted.
		if (listener != null && listener.handleTry(++attempts, errorName) == 0) {
			listener.handleError(errorCode, errorName);
		}
	}
}
