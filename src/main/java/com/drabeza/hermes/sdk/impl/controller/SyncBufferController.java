/*
 * Resends events that were stored in EventsDao because they could not be sent earlier. One shared
 * instance, created lazily with the first Context given, drains up to 20 unregistered events per
 * call. Each event is dispatched by type to the matching server call in registerEvent, and its
 * stored row is deleted only when that call reports success, so failed events stay for a later
 * run. initSyncBuffer is the entry point: it prunes old events and then, when online, drains with
 * a null event type. Some successful resends also write side state, such as last open or update
 * times in "mypref" or subscription timeouts.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.BillingPostResponse;
import com.drabeza.hermes.sdk.bean.response.CreateCarrierSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.FeedbackResponse;
import com.drabeza.hermes.sdk.bean.response.OpenResponse;
import com.drabeza.hermes.sdk.bean.response.PushOpenResponse;
import com.drabeza.hermes.sdk.bean.response.PushReceivedResponse;
import com.drabeza.hermes.sdk.bean.response.TrackEventResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;
import com.drabeza.hermes.sdk.listener.InstallEventListener;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Queue;

public class SyncBufferController {

	/**
	 * Limit on attempts per registerEvents call. With 25 pending events, 20 are tried and 5 stay
	 * stored for the next call.
	 */
	public static final int MAX_NUMBER_OF_REQUESTS = 20;
	private static SyncBufferController instance = null;
	Context context;

	private SyncBufferController(Context context) {
		this.context = context;
	}

	/**
	 * Synchronized so two threads cannot create two instances. The Context from the first call is
	 * kept for the life of the instance, and later arguments are ignored.
	 */
	public synchronized static SyncBufferController getSyncBufferController(Context context) {
		if (instance == null)
			instance = new SyncBufferController(context);

		return instance;
	}

	/**
	 * Synchronized on the instance so two drains cannot run at the same time and send the same
	 * pending events twice.
	 */
	public synchronized void registerEvents(EventsEnum eventType) {
		EventsDao eventsDao = EventsDao.getEventsDao(context);
		// Queue composed by all events
		Queue<EventInformation> queue = eventsDao.getUnregisteredEvents(eventType);

		if (queue != null) {

			int requestsCounter = 0;

			// The counter counts attempts, not successes, so failed sends also use up the
			// 20-request budget.
			while (queue.size() != 0 && requestsCounter < MAX_NUMBER_OF_REQUESTS) {

				EventInformation eventInformation = queue.remove();

				boolean sucess = registerEvent(eventInformation);

				if (sucess) {

					// We can delete the event
					if (eventInformation.getEventType() == EventsEnum.INSTALL) {
						// For INSTALL the row stored under the same id in eventDetails is removed
						// too, before the event row.
						eventsDao.deleteEvent("eventDetails", eventInformation.getId());

					}
					eventsDao.deleteEvent("event", eventInformation.getId());

				}

				// A failed event has left the queue but stays in storage, so the next drain
				// retries it.
				requestsCounter++;
			}

		}
	}

	@SuppressLint("SimpleDateFormat")
	public boolean registerEvent(EventInformation eventInformation) {

		SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		boolean success = false;

		// Each case sets success only when the server reply parses and reports success. The
		// default case returns false, so an event of any other type is never deleted.
		switch (eventInformation.getEventType()) {

		case INSTALL: {

			UserContext userContext = new UserContext(context);
			String campaignId = null;
			String facebookId = null;
			InitFlowController initFlowController = new InitFlowController();
			if (eventInformation.getExtraParameters().get("CampaignId") != null)
				campaignId = (String) eventInformation.getExtraParameters().get("CampaignId");
			if (eventInformation.getExtraParameters().get("FacebookId") != null)
				facebookId = (String) eventInformation.getExtraParameters().get("FacebookId");
			// The install outcome is read from preferences afterwards, not from a return value: it
			// counts as success only if both the install and userId keys exist.
			initFlowController.installRequest(context, userContext, campaignId, facebookId,
					(ScenarioV2) eventInformation.getExtraParameters().get("FallbackScenario"),
					(InstallEventListener) eventInformation.getExtraParameters().get("InstallEventListener"));
			if (prefs.contains("install") && prefs.contains("userId")) {
				Log.d("Hermes", "Sync Buffer Install Success");
				success = true;
			} else {
				Log.e("Hermes", "Sync Buffer Install Exception");
			}

			break;
		}

		case OPEN: {

			try {
				String jsonReceived = RequestURL.doHttpGet(eventInformation.getUrl());
				Gson gson = new Gson();
				OpenResponse openResponse = gson.fromJson(jsonReceived, OpenResponse.class);
				if (openResponse != null && openResponse.isSuccess()) {
					Log.d("Hermes", "Sync Buffer Open Success");
					Date date = new Date();
					long time = date.getTime();
					// The open time is saved in milliseconds since the epoch, and commit writes it
					// synchronously before success is reported.
					prefs.edit().putLong("lastOpenDate", time).commit();
					success = true;
				}
			} catch (Exception e) {
				Log.e("Hermes", "Sync Buffer Open Exception");
			}

			break;
		}

		case PUSH_OPEN: {

			try {
				String jsonReceived = RequestURL.doHttpGet(eventInformation.getUrl());
				Gson gson = new Gson();
				PushReceivedResponse pushReceivedResponse = gson.fromJson(jsonReceived, PushReceivedResponse.class);
				if (pushReceivedResponse != null && pushReceivedResponse.isSuccess()) {
					Log.d("Hermes", "Sync Buffer Push Open Success");
					success = true;
				}
			} catch (Exception e) {
				Log.e("Hermes", "Sync Buffer Push Open Exception");
			}

			break;
		}

		case PUSH_RECEIVED: {

			try {
				String jsonReceived = RequestURL.doHttpGet(eventInformation.getUrl());
				Gson gson = new Gson();
				PushOpenResponse pushOpenResponse = gson.fromJson(jsonReceived, PushOpenResponse.class);
				if (pushOpenResponse != null && pushOpenResponse.isSuccess()) {
					Log.d("Hermes", "Sync Buffer Push Received Success");
					success = true;
				}
			} catch (Exception e) {
				Log.e("Hermes", "Sync Buffer Push Received Exception");
			}

			break;
		}

		case UPDATE: {

			try {
				String jsonReceived = RequestURL.doHttpPost(eventInformation.getUrl(), eventInformation.getJson(), "application/json; charset=utf-8");
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0);
				Gson gson = gsonBuilder.create();
				UpdatePostResponse updatePostResponse = gson.fromJson(jsonReceived, UpdatePostResponse.class);
				// The null check comes before == 0 because comparing a null Integer to 0 would
				// throw while unboxing.
				if (updatePostResponse != null && updatePostResponse.getStatusCode() != null && updatePostResponse.getStatusCode() == 0) {
					Log.d("Hermes", "Sync Buffer Update Success");
					Date date = new Date();
					long time = date.getTime();
					prefs.edit().putLong("lastUpdateDate", time).commit();
					success = true;
				}
			} catch (Exception e) {
				Log.e("Hermes", "Sync Buffer Update Exception");
			}

			break;
		}

		case CARRIER_BILLING: {
			try {
				String response = RequestURL.doHttpPost(eventInformation.getUrl(), eventInformation.getJson(), "application/json; charset=utf-8");
				GsonBuilder gsonBuilder = new GsonBuilder();
				gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0);
				Gson gson = gsonBuilder.create();
				CreateCarrierSubscriptionResponse carrierBillingResponse = gson.fromJson(response, CreateCarrierSubscriptionResponse.class);
				if ((carrierBillingResponse != null) && (carrierBillingResponse.getStatusCode() == 0)) {
					Log.d("Hermes", "Sync Buffer Carrier Billing Success");
					// success is set before the subscription is registered, so an exception during
					// registration is caught without undoing it, and the event is still deleted.
					success = true;
					
					// Register the subscription on Kiwi
					CarrierSubscriptionController.registerSubscriptionOnKiwi(context, carrierBillingResponse);
				}
			} catch (Exception ex) {
				Log.e("Hermes", "Sync Buffer Carrier Billing Exception");
			}

			break;
		}

		case GOOGLE_PLAY_BILLING: {
			try {
				String response = RequestURL.doHttpPost(eventInformation.getUrl(), 
						eventInformation.getJson(), "application/json; charset=utf-8");
			      GsonBuilder gsonBuilder = new GsonBuilder();
			      gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
					.setVersion(1.0);
			      Gson gson = gsonBuilder.create();
			      
			      BillingPostResponse billingPostResponse = gson.fromJson(response, BillingPostResponse.class);
			      if(billingPostResponse != null) {
			    	  if (billingPostResponse.getStatusCode() == 0) {
			    		  Log.d("Hermes", "Sync Buffer Google Play Billing Success");
			    		success = true;
			    		
			    		// Parse the expiration date and store it as the subscription timeout
						 final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'");
						 Date timeoutDate = DATE_FORMAT.parse(billingPostResponse.getExpirationDate());
						 
						 GooglePlaySubscriptionController.setGooglePlayBillingSubscriptionTimeoutDate(context, timeoutDate);
			    	  }
			      }
			} catch (Exception ex) {
				Log.e("Hermes", "Sync Buffer Google Play Billing Exception");
			} 
			
			break;
		}

		case FEEDBACK: {

			try {
				// This case sends its body as form data, unlike the JSON posts above.
				String jsonReceived = RequestURL.doHttpPost(eventInformation.getUrl(), eventInformation.getJson(), "application/x-www-form-urlencoded; charset=utf-8");
				Gson gson = new Gson();
				FeedbackResponse feedbackResponse = gson.fromJson(jsonReceived, FeedbackResponse.class);
				if (feedbackResponse != null && feedbackResponse.isSuccess()) {
					Log.d("Hermes", "Sync Buffer Feedback Success");
					success = true;
				}
			} catch (Exception e) {
				Log.e("Hermes", "Sync Buffer Feedback Exception");
			}

			break;
		}
		
		case TRACK_EVENT: {
			try {
				String jsonReceived = RequestURL.doHttpGet(eventInformation.getUrl());
				Gson gson = new Gson();
			    TrackEventResponse trackEventResponse = gson.fromJson(jsonReceived, TrackEventResponse.class);
				if (trackEventResponse != null && trackEventResponse.isSuccess()) {
					Log.d("Hermes Sync Buffer", "Track Event Success");
					success = true;
				}
			} catch (Exception e) {
				Log.e("Hermes Sync Buffer", "Track Event Exception");
			} 
			
			break;
		}

		default:
			break;
		}

		return success;
	}
	
	
	public static void initSyncBuffer(Context context){
		// Old events are pruned even when the device is offline, and before any resend.
		EventsDao.getEventsDao(context).deleteOldEvents(2);
		if (ConnectionStatus.checkConnectivity(context)) {
			SyncBufferController.getSyncBufferController(context)
					.registerEvents(null);
		}
	}

}
