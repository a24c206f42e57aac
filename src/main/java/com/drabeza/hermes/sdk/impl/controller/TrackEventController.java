/*
 * Sends a tracked event to the server's /event endpoint as a GET whose query carries mid,
 * application id, type, time and optional event data, then parses the reply. If the request fails
 * with HermesServerException, the URL that was built is stored in EventsDao as a TRACK_EVENT
 * event, and SyncBufferController can resend it later. Other failures are only logged, and the
 * method returns null.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.TrackEventResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.dao.MIDDao;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;
import java.util.Date;

public class TrackEventController {
	
    /**
     * Sends a track Event request to server.
     * @param eventData - App information about a tracked event.
     * @return Instance of TrackEventResponse.
     */
    public static TrackEventResponse trackEvent(Context context, String eventData){
    	TrackEventResponse trackEventResponse = null;
    	// The event_type parameter always carries this fixed string, and the caller's information
    	// travels only in event_data.
    	String eventType = "UNKNONW";
    	// Must run before the URL is built, because UserContext.url and UserContext.applicationId
    	// are read right after.
    	UserContext.setUserContextVariables();
        StringBuilder trackEventUrl = new StringBuilder(UserContext.url + "/event").append("?");		
		try {
			Date now = new Date();
			String serverResponseString = null;
			String midEncoded = URLEncoder.encode(MIDDao.getMIDJson(context), "UTF-8");
			String applicationIdEncoded = URLEncoder.encode(UserContext.applicationId, "UTF-8");
			String eventTypeEncoded = URLEncoder.encode(eventType, "UTF-8");
			// The time is taken when the call is made, so a stored URL that is resent later keeps
			// this original time.
			String timeEncoded = URLEncoder.encode(String.valueOf(now.getTime()), "UTF-8");
			
			trackEventUrl.append("mid=").append(midEncoded)
			.append("&application_id=").append(applicationIdEncoded).
			append("&event_type=").append(eventTypeEncoded).
			append("&time=").append(timeEncoded);
			
			// Null, empty or whitespace-only eventData leaves out the event_data parameter
			// entirely.
			if(eventData!=null&&eventData.trim().length()!=0){
				String eventDataEncoded = URLEncoder.encode(eventData, "UTF-8");
				trackEventUrl.append("&event_data=").append(eventDataEncoded);
			}
			
			serverResponseString = RequestURL.doHttpGet(trackEventUrl.toString());

			Log.d("Hermes","Track Event");
			Gson gson = new Gson();
		    trackEventResponse = gson.fromJson(serverResponseString, TrackEventResponse.class);
		} catch (HermesServerException e) {
			Log.e("Hermes Exception","Exception occurred during track event: " + e.getMessage());
			
			EventInformation eventInformation = new EventInformation();
			eventInformation.setEventType(EventsEnum.TRACK_EVENT);
			// The URL is stored as it stands, and the TRACK_EVENT case of SyncBufferController
			// sends it again with a GET.
			eventInformation.setUrl(trackEventUrl.toString());
			
			EventsDao eventsDao = EventsDao.getEventsDao(context);
			eventsDao.insert(eventInformation);
		} catch (Exception e){
			// Exceptions of any other type are not queued, so the event is lost and null is
			// returned.
			Log.e("Hermes Exception","Exception occurred during track event: " + e.getMessage());
		}
		return trackEventResponse;
    }
}
