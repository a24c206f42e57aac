/*
 * Reports a billing value to the server with one GET <url>/billing carrying mid, application_id,
 * value and v, and parses the reply with Gson into a BillingResponse. Returns null when offline or
 * when any step throws.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.response.BillingResponse;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;

public class BillingController {

	public static BillingResponse createBillingEvent(UserContext userContext,
			String value) {
		SharedPreferences preferences = UserContext.getContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// Takes the url saved in "mypref" rather than UserContext.url; with none saved, the
		// request starts with "/billing".
		StringBuilder urlMaker = new StringBuilder(preferences.getString("url", "")).append("/billing")
				.append("?");
		BillingResponse billingResponse = null;

		if (ConnectionStatus.checkConnectivity(UserContext.getContext())) {

			try {
				String midEnc = URLEncoder.encode(userContext.getMidJson(),
						"UTF-8");
				// applicationId is not restored first here, so a null static makes encode throw
				// and the call return null.
				String appEnc = URLEncoder.encode(UserContext.applicationId,
						"UTF-8");
				String versionEnc = URLEncoder.encode(String
						.valueOf(userContext.getMid().getSdkVersion()),
						"UTF-8");

				// A null value is sent as the text "null", because String.valueOf(Object) returns
				// that text for null.
				String valueEnc = URLEncoder.encode(String.valueOf(value),
						"UTF-8");

				urlMaker.append("mid").append("=")
						.append(midEnc).append("&")
						.append("application_id")
						.append("=").append(appEnc).append("&")
						.append("value").append("=")
						.append(valueEnc).append("&")
						.append("v").append("=")
						.append(versionEnc);
				
				String response = RequestURL.doHttpGet(urlMaker.toString());
				Gson gson = new Gson();
				billingResponse = gson.fromJson(response, BillingResponse.class);
				// The URL is logged only after a request whose reply parsed without throwing.
				Log.d("Hermes", urlMaker.toString());
			} catch (Exception e) {
				Log.e("Hermes", "Exception occurred during billing event: " + e.getMessage());
				billingResponse = null;
			}
		}

		Log.d("Hermes", "Billing Event");
		if (billingResponse != null) {
			Log.d("Hermes", "BILLING GET SUCCESS=" + billingResponse.isSuccess());
		}

		return billingResponse;
	}

}
