/*
 * Fetches banner data from the server. It restores the UserContext statics and, when the device
 * has connectivity, sends GET <url>/banner with mid, application_id, v, locale, returnMode and
 * time, then parses the body with Gson into a BannerResponse.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.response.BannerResponse;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;
import java.util.Date;

/**
 * The type Banner controller.
 */
public class BannerController {

	/**
	 * Banner banner response.
	 *
	 * @param userContext userContext contains user information
	 * @param locale      the locale
	 * @param returnMode  the return mode
	 * @return the banner response
	 */
	public static BannerResponse banner(UserContext userContext, String locale, String returnMode) {
		//Setting UserContext variables if it is null
		UserContext.setUserContextVariables();
		BannerResponse response = null;
		// Read after setUserContextVariables, so a url saved in preferences is used even when the
		// static had been reset.
		StringBuilder urlMaker = new StringBuilder(UserContext.url);
		urlMaker.append("/banner").append("?");
		Date date = new Date();
		// Without connectivity no request is made and null is returned.
		if (ConnectionStatus.checkConnectivity(UserContext.getContext())) {
			try {
				String midEnc = URLEncoder.encode(userContext.getMidJson(),
						"UTF-8");
				String appEnc = URLEncoder.encode(UserContext.applicationId,
						"UTF-8");
				String versionEnc = URLEncoder.encode(String
						.valueOf(userContext.getMid().getSdkVersion()),
						"UTF-8");
				// A null locale or returnMode makes URLEncoder throw, and the catch below turns
				// that into a null result.
				String localeEnc = URLEncoder.encode(locale,"UTF-8");
				String returnModeEnc = URLEncoder.encode(returnMode,"UTF-8");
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
						.append("locale").append("=")
						.append(localeEnc).append("&")
						.append("returnMode").append("=")
						.append(returnModeEnc)
						.append("&")
						.append("time").append("=")
						.append(timeEnc);

				String responseString = RequestURL.doHttpGet(urlMaker.toString());
				Gson gson = new Gson();
				// Gson returns null for a null response string, so a missing body also yields null
				// here.
				response = gson.fromJson(responseString, BannerResponse.class);

			} catch (Exception e) {

				Log.e("Hermes",
						"Exception occurred during banner event: " + e.getMessage());
				response = null;
			}
		}
		Log.d("Hermes", "Banner Event");
		// Success is logged only when a response was parsed.
		if (response != null) {
			Log.d("Hermes", "BANNER SUCCESS=" + response.isSuccess());
		}
		return response;
	}

}
