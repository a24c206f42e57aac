/*
 * Sends user feedback, made up of like and recommend scores plus optional email, comment and extra
 * info, as a form-encoded POST to the "/feedback" endpoint. It returns the parsed
 * FeedbackResponse, or null on failure. A HermesServerException also stores the request URL and
 * body as a FEEDBACK event through EventsDao. Other errors, including an empty reply, are only
 * logged.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.FeedbackResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;
import java.util.Date;

public class FeedbackController {
	
	/**
	 * like and recommend are sent as decimal strings; email, comment and extraInfo are left out of
	 * the body when null.
	 */
	public static FeedbackResponse feedback(UserContext userContext, int like, int recommend, String email, String comment, String extraInfo) {
		// Refreshes UserContext's static values so that the base URL and application id read below
		// are current.
		UserContext.setUserContextVariables();
		StringBuilder url = new StringBuilder(UserContext.url).append("/feedback");
		Date time = new Date();
		FeedbackResponse feedbackResponse;
		// Declared outside the try so that the HermesServerException handler can save the body it
		// built.
		StringBuilder params = null;
		
		try {
			String encodeMid = URLEncoder.encode(userContext.getMidJson(), "UTF-8");
			String encodeAppicationId = URLEncoder.encode(UserContext.applicationId, "UTF-8");
			String encodeVersion = URLEncoder.encode(String.valueOf(userContext.getMid().getSdkVersion()), "UTF-8");
			String encodeLike = URLEncoder.encode(String.valueOf(like), "UTF-8");
			String encodeRecommend = URLEncoder.encode(String.valueOf(recommend), "UTF-8");
			String encodeTime = URLEncoder.encode(String.valueOf(time.getTime()), "UTF-8");

			params = new StringBuilder();
			params.append("mid=").append(encodeMid).append("&application_id=").append(encodeAppicationId).append("&v=").append(encodeVersion)
					.append("&like=").append(encodeLike).append("&recommend=").append(encodeRecommend).append("&time=").append(encodeTime);
			if (email != null) {
				String encodeEmail = URLEncoder.encode(email, "UTF-8");
				params.append("&email=").append(encodeEmail);
			}

			if (comment != null) {
				String encodeComment = URLEncoder.encode(comment, "UTF-8");
				params.append("&comment=").append(encodeComment);
			}

			if (extraInfo != null) {
				String encodeExtraInfo = URLEncoder.encode(extraInfo, "UTF-8");
				params.append("&extra_info=").append(encodeExtraInfo);
			}

			// The parameters travel as the request body rather than in the URL, with a UTF-8 form
			// content type.
			String result = RequestURL.doHttpPost(url.toString(), params.toString(), "application/x-www-form-urlencoded; charset=utf-8");

			if (result != null) {
				Gson gson = new Gson();
				feedbackResponse = gson.fromJson(result, FeedbackResponse.class);
			} else {
				// A null reply is turned into a plain Exception, so it takes the second handler:
				// the method returns null and stores no event.
				throw new Exception();
			}

		} catch (HermesServerException e) {
			
			// The stored event keeps the full URL and the encoded form body exactly as they were
			// sent.
			feedbackResponse = null;
			Log.e("Hermes", "Exception occurred during feedback event: " + e.getMessage());
			EventInformation eventInformation = new EventInformation();
			eventInformation.setEventType(EventsEnum.FEEDBACK);
			eventInformation.setUrl(url.toString());
			eventInformation.setJson(params.toString());
			EventsDao eventsDao = EventsDao.getEventsDao(UserContext.getContext());
			eventsDao.insert(eventInformation);
		} catch (Exception e) {
			
			feedbackResponse = null;
			Log.e("Hermes", "Exception occurred during feedback event: " + e.getMessage());
		}

		Log.d("Hermes", "Feedback Event");
		// Logs the response object's string form, or "null" after a failure.
		Log.d("Hermes", "FEEDBACK SUCCESS=" + feedbackResponse);

		return feedbackResponse;
	}

}
