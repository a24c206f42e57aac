/*
 * Counts started activities through startSession and stopSession in a static counter. Each start
 * also queues background work that may send an open request and then refreshes scenarios through
 * ScenarioController. The open request is a GET built from UserContext data and parsed with Gson.
 * When that call throws HermesServerException, the request URL is stored through EventsDao as an
 * OPEN event.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.facebook.AppEventsLogger;
import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.OpenResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.RequestURL;
import com.drabeza.hermes.sdk.impl.util.tracker.TrackerAgent;

import java.net.URLEncoder;
import java.util.Date;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class ActivityController {

	private static int activityCount = 0;
	/**
	 * One worker thread, so start-session tasks from successive activities run one at a time in
	 * submission order.
	 */
	private static Executor asyncExecutor = Executors.newSingleThreadExecutor();
	public static final int NUMBER_OF_MINUTES = 5;

	public static void startSession(final Activity activity) {
		asyncExecutor.execute(new Runnable() {
			@Override
			public void run() {
				try {
					UserContext userContext = new UserContext(activity);
					SharedPreferences preferences = null;
					if (activity.getApplicationContext() != null) {
						preferences = activity.getApplicationContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
					}
					Date date = new Date();
					Long session = date.getTime();
					Long lastSession = 0L;

					if (preferences != null) {
						lastSession = preferences.getLong("lastOpenDate", 0);
					}

					// An open is sent when none was recorded or the last successful one is more
					// than NUMBER_OF_MINUTES minutes old. For example, with lastOpenDate at T,
					// starts up to and including T plus five minutes send nothing, while a start
					// after that sends again.
					if ((lastSession == 0L) || (session > lastSession + NUMBER_OF_MINUTES * Config.MILLISECONDS_IN_A_MINUTE)) {
						if (preferences != null) {
							OpenResponse response = open(userContext, "initialize");
							if (response != null && response.isSuccess()) {
								// Only a successful response moves lastOpenDate, so a failed open
								// is tried again on the next start.
								preferences.edit().putLong("lastOpenDate", session).commit();
							}
						}
					}
					// Runs whether or not an open was sent, and only after that attempt finishes.
					ScenarioController.updateLocalScenario(activity);
					ScenarioController.sendSynchronizedScenarioBroadcast(activity);
				} catch (Exception e) {
					Log.e("Hermes", "Exception occurred in start session flow: " + e.getMessage());
				}
			}
		});
		
		// Counted at once on the caller's thread, not in the executor, so the count does not wait
		// for the background task.
		activityCount++;
		
		// Only the start that brings the count to one logs the tracking event and activates
		// Facebook app events.
		if (activityCount == 1) {
			if (Log.isLoggable("Hermes", Log.DEBUG)) {
				Log.d("Hermes", "Session STARTED!");
			}
			//Sending tracking event.
			TrackerAgent.logEvent(activity);
			facebookInstall(activity);
		}
	}
	
	
	/**
	 * Facebook install.
	 *
	 * @param context the context
	 */
	private static void facebookInstall(Context context) {
		try {
			SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
			
			String facebookAppId = pref.getString("facebookAppId", null);
			
			// A missing or blank id skips activation.
			if (facebookAppId != null && facebookAppId.trim().length() > 0) {
				//Activating the app inside Facebook.
				AppEventsLogger.activateApp(context, facebookAppId);
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred in facebook install: " + e.getMessage(), e);
		}
	}

	public static void stopSession(Activity activity) {
		// Only lowers the count and logs; work already queued by startSession is not cancelled.
		activityCount--;
		
		if (activityCount <=0) {
			if (Log.isLoggable("Hermes", Log.DEBUG)) {
				Log.d("Hermes", "Session STOPPED!");
			}
		}
	}

	/**
	 * Builds GET <url>/open with mid, application_id, v, extra and time (current epoch millis),
	 * each URL-encoded as UTF-8. Returns the parsed OpenResponse, or null on any failure.
	 */
	private static OpenResponse open(UserContext userContext, String extra) {
		//Setting UserContext variables if it is null
		UserContext.setUserContextVariables();
		OpenResponse response = null;
		StringBuilder urlMaker = new StringBuilder(UserContext.url);
		urlMaker.append("/open").append("?");
		Date date = new Date();
		
		try {
			String midEnc = URLEncoder.encode(userContext.getMidJson(),
					"UTF-8");
			String appEnc = URLEncoder.encode(UserContext.applicationId,
					"UTF-8");
			String versionEnc = URLEncoder.encode(String
					.valueOf(userContext.getMid().getSdkVersion()),
					"UTF-8");
			String extraEnc = URLEncoder.encode(extra,
					"UTF-8");
			String timeEnc = URLEncoder.encode(String.valueOf(date.getTime()),"UTF-8");
			
			urlMaker.append("mid").append("=")
					.append(midEnc).append("&")
					.append("application_id")
					.append("=")
					.append(appEnc)
					.append("&")
					.append("v")
					.append("=")
					.append(versionEnc).append("&")
					.append("extra").append("=")
					.append(extraEnc)
					.append("&")
					.append("time").append("=")
					.append(timeEnc);

			String result = RequestURL.doHttpGet(urlMaker.toString());
			// A null body is turned into a generic exception, so the method returns null without
			// storing an event.
			if (result == null) {
				throw new Exception();
			}
			Gson gson = new Gson();
			response = gson.fromJson(result, OpenResponse.class);
			
		} catch (HermesServerException exception) {
			Log.e("Hermes",
					"Exception occurred during open event: "
							+ exception.getMessage());
			EventInformation eventInformation = new EventInformation();
			eventInformation.setEventType(EventsEnum.OPEN);
			eventInformation.setUrl(urlMaker.toString());
			EventsDao eventsDao = EventsDao.getEventsDao(UserContext
					.getContext());
			eventsDao.insert(eventInformation);
			response = null;
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred during open event: " + e.getMessage());
			response = null;
		}
		
		Log.d("Hermes", "Open Event");
		return response;
	}

}
