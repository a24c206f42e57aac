package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.response.ClickResponse;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;
import java.util.Date;

/**
 * Represent the click API
 * 
 */
public class ClickController {

	/**
	 * Executes the click action to report the user click on called offer
	 * 
	 * @param userContext The user context providing the MID
	 * @param locale The locale of the request
	 * @param returnMode The return mode
	 * @param campaignId The offer ID used in the click
	 * @return Returns the ClickResponse, or null if there is no connectivity or the request fails
	 */
	public static ClickResponse click(UserContext userContext, String locale, String returnMode, String campaignId) {

		// Global state such as the server URL and the application ID is refreshed before the URL
		// is built from it.
		UserContext.setUserContextVariables();
		StringBuilder url = new StringBuilder(UserContext.url).append("/api/click");
		Date time = new Date();
		ClickResponse clickResponse = null;

		// With no connectivity, no request is made and the method returns null.
		if (ConnectionStatus.checkConnectivity(UserContext.getContext())) {
			try {
				// Each value is URL-encoded as UTF-8 so that JSON and free text in the MID and
				// other values cannot break the query string.
				String encodeMid = URLEncoder.encode(userContext.getMidJson(), "UTF-8");
				String encodeAppicationId = URLEncoder.encode(UserContext.applicationId, "UTF-8");
				String encodeVersion = URLEncoder.encode(String.valueOf(userContext.getMid().getSdkVersion()), "UTF-8");
				String encodeLocale = URLEncoder.encode(locale, "UTF-8");
				String encodeReturnMode = URLEncoder.encode(returnMode, "UTF-8");
				String encodeCampaignId = URLEncoder.encode(campaignId, "UTF-8");
				// The current time in epoch milliseconds is sent as a request parameter.
				String encodeTime = URLEncoder.encode(String.valueOf(time.getTime()), "UTF-8");

				url.append("?mid=").append(encodeMid).append("&application_id=").append(encodeAppicationId).append("&v=").append(encodeVersion).append("&locale=")
						.append(encodeLocale).append("&returnMode=").append(encodeReturnMode).append("&campaign_id=").append(encodeCampaignId).append("&time=")
						.append(encodeTime);

				String result = RequestURL.doHttpGet(url.toString());
				Gson gson = new Gson();
				// If the body is null or empty, Gson returns null. A parse error is caught below,
				// and the method returns null in both cases.
				clickResponse = gson.fromJson(result, ClickResponse.class);

			} catch (Exception e) {
				clickResponse = null;
				Log.e("Hermes", "Exception occurred during click event: " + e.getMessage());
			}
		}

		Log.d("Hermes", "Click Event");
		if (clickResponse != null)
			Log.d("Hermes", "CLICK SUCCESS=" + clickResponse.isSuccess());

		return clickResponse;
	}
}
