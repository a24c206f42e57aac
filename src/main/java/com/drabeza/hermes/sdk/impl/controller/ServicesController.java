/*
 * Wraps two lookups against the server at UserContext.url: geolocation of an IP address and
 * carrier details for a phone number. Each static method first calls
 * UserContext.setUserContextVariables(), then builds a GET URL, sends it through
 * RequestURL.doHttpGet and maps the reply onto a bean. The geolocation reply is read field by
 * field from a JSONObject, while the carrier reply is handed whole to Gson with underscore field
 * naming. Neither method throws: failures are logged, and a geolocation failure gets status 555
 * while findCarrier returns null.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.Geolocation;
import com.drabeza.hermes.sdk.bean.response.ParsePhoneResponse;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import org.json.JSONObject;

import java.net.URLEncoder;

public class ServicesController {
	
	/**
	 * 
	 * GeoLocationByIp response
	 */
	private static final String STATUS_CODE_RESPONSE = "status_code";
	private static final String CITY_NAME_RESPONSE = "city_name";
	private static final String COUNTRY_CODE_RESPONSE = "country_code";
	private static final String COUNTRY_NAME_RESPONSE = "country_name";
	private static final String REGION_CODE_RESPONSE = "region_code";
	private static final String REGION_NAME_RESPONSE = "region_name";
	private static final String LATITUDE_RESPONSE = "latitude";
	private static final String LONGITUDE_RESPONSE = "longitude";

	/**
	 * Status code set on the returned Geolocation when any step throws, so a caller can tell a
	 * failed lookup from a parsed reply.
	 */
	private static final int DEFAULT_ERROR_STATUS_CODE = 555;

	
	/**
	 * Returns Geolocation of a given IP address
	 * 
	 * @param ipAddress
	 *            the ip address
	 * @return Geolocation
	 */
	public static Geolocation getGeolocationByIp(String ipAddress) {
		Log.d("Hermes", "Starting Geolocation using IP");
		
		Geolocation geolocation = new Geolocation();
		JSONObject jsonObject;
		try {

			// Runs before the URL is built, because the next line reads UserContext.url.
			UserContext.setUserContextVariables();
			
			String urlToBeRequested = UserContext.url + "/1.0/services/geolocationByIP?ip=" + ipAddress;
			String response = RequestURL.doHttpGet(urlToBeRequested);
			if (response != null) {
				Log.d("Hermes", response);
			}
			// A body that is not a JSON object makes this throw, which leads to the catch and
			// status 555.
			jsonObject = new JSONObject(response);
			// Each field is read only when its key is present and is null otherwise. A key that is
			// present with the wrong type throws, which keeps the fields already set but
			// overwrites the status with 555.
			geolocation.setStatusCode(jsonObject.has(STATUS_CODE_RESPONSE) ? jsonObject.getInt(STATUS_CODE_RESPONSE) : null);
			geolocation.setCityName(jsonObject.has(CITY_NAME_RESPONSE) ? jsonObject
					.getString(CITY_NAME_RESPONSE) : null);
			geolocation.setCountryCode(jsonObject
					.has(COUNTRY_CODE_RESPONSE) ? jsonObject
					.getString(COUNTRY_CODE_RESPONSE) : null);
			geolocation.setCountryName(jsonObject
					.has(COUNTRY_NAME_RESPONSE) ? jsonObject
					.getString(COUNTRY_NAME_RESPONSE) : null);
			// The IP is copied from the argument, not from the reply.
			geolocation.setIp(ipAddress);
			geolocation.setRegionCode(jsonObject
					.has(REGION_CODE_RESPONSE) ? jsonObject
					.getString(REGION_CODE_RESPONSE) : null);
			geolocation.setRegionName(jsonObject
					.has(REGION_NAME_RESPONSE) ? jsonObject
					.getString(REGION_NAME_RESPONSE) : null);
			geolocation.setLatitude(jsonObject
					.has(LATITUDE_RESPONSE) ? jsonObject
					.getDouble(LATITUDE_RESPONSE) : null);
			geolocation.setLongitude(jsonObject
					.has(LONGITUDE_RESPONSE) ? jsonObject
					.getDouble(LONGITUDE_RESPONSE) : null);

			Log.d("Hermes", "Service Controller - Returning object " + response);
		} catch (Exception e) {
			Log.e("Hermes", "Exception at getGeolocatioNByIP! Exception Message" + e.getMessage(), e);
			geolocation.setStatusCode(DEFAULT_ERROR_STATUS_CODE);
		}

		return geolocation;
	}

	/**
	 * Returns the carrier name and other information of a informed MSISDN
	 * 
	 * @param msisdn
	 *            the MSISDN number
	 * @return an instance of ParsePhoneResponse containing carrier information
	 *         of informed MSISDN
	 */
	public static ParsePhoneResponse findCarrier(String msisdn) {
		Log.d("Hermes", "Starting findCarrier");
		// Stays null when the request or the parse throws, so a null return means the lookup
		// failed.
		ParsePhoneResponse parsePhoneResponse = null;
		try {

			UserContext.setUserContextVariables();
			
			// The MSISDN is URL-encoded, so a leading plus sign reaches the server as a plus.
			String urlToBeRequested = UserContext.url + "/1.0/services/findCarrier?msisdn=" + URLEncoder.encode(msisdn, "UTF-8");
			String response = RequestURL.doHttpGet(urlToBeRequested);
			Log.d("Hermes", "findCarrier response: " + response);
	      
			// LOWER_CASE_WITH_UNDERSCORES maps a JSON key such as status_code onto a field named
			// statusCode. setVersion(1.0) makes Gson skip fields marked @Since with a higher
			// version.
			Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
	      parsePhoneResponse = gson.fromJson(response, ParsePhoneResponse.class);

			Log.d("Hermes", "Service Controller - findCarrier - Returning object " + parsePhoneResponse);
		} catch (Exception e) {
			Log.e("Hermes", "Exception at findCarrier! Exception Message " + e.getMessage(), e);
		}

		return parsePhoneResponse;
	}

}
