/*
 * Sends a key validation request to the gateway and returns the parsed reply. The request is
 * turned into JSON, posted to the subscription validateKey endpoint under the base URL in
 * UserContext.url, and the response body is mapped into a ValidateKeyResponse. Any failure is
 * logged and ends in a null result.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.request.ValidateKeyRequest;
import com.drabeza.hermes.sdk.bean.response.ValidateKeyResponse;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

/**
 * Controls the key's functionalities. Gets the key information serialized in 
 * json and load it referenced as a ValidateKeyResponse.
 *
 *
 */
public class KeyController {

	/**
	 * Validates the key
	 * 
	 * @param validateKeyRequest
	 * @return ValidateKeyResponse
	 */
	public static ValidateKeyResponse validateKey(ValidateKeyRequest validateKeyRequest) {
		Log.d("Hermes", "[KeyController - validateKey] Validate Key Request");

		ValidateKeyResponse validateKeyResponse = null;
		try {
			
			StringBuilder url = new StringBuilder(UserContext.url).append("/1.1/services/subscription/validateKey");
			Log.d("Hermes", "[KeyController - validateKey] URL: " + url);
			
			// One Gson instance does both steps, so camelCase fields map to snake_case keys both
			// ways, and setVersion(1.0) skips members marked @Since above 1.0.
			Gson gson = new GsonBuilder()
					.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
					.setVersion(1.0)
					.create();
			
			String json = gson.toJson(validateKeyRequest);
			Log.d("Hermes", "[KeyController - validateKey] JSON: " + json);
			
			String lresponse = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8");
			Log.d("Hermes", "[KeyController - validateKey] RESPONSE: " + lresponse);
			
			// Gson returns null for a null body, so a missing reply also yields null.
			validateKeyResponse = gson.fromJson(lresponse, ValidateKeyResponse.class);
			Log.d("Hermes", "[KeyController - validateKey] VALIDATE_KEY_RESPONSE: " + validateKeyResponse);
			
		} catch (Exception e) {
			// Network, serialization or parse errors all leave the response null, so callers must
			// check for null.
			Log.e("Hermes", "[KeyController - validateKey] Error", e);
		}
		Log.d("Hermes", "Returning response " + validateKeyResponse);
		return validateKeyResponse;
	}
	
}
