/*
 * Sends user-lifecycle calls to the Hermes server: install, a throttled update, a profile fetch
 * and alive events. Most methods first call UserContext.setUserContextVariables() to refresh the
 * shared static url and applicationId. They then build a UserObject body or a query string from
 * the device MID, send it through RequestURL, and parse the JSON reply with Gson. State is shared
 * through UserContext's static fields and the "mypref" SharedPreferences, where userId is read and
 * lastUpdateDate is written. updatePost and getUser send nothing and return null until a userId
 * has been stored there.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.response.AliveResponse;
import com.drabeza.hermes.sdk.bean.response.InstallPostResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.dao.MIDDao;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;
import java.util.Date;

/**
 * Stateless facade whose working methods are all static; the singleton instance holds no fields of
 * its own.
 */
public class UserController {

	private static UserController instance;
	/**
	 * Multiplied by Config.MILLISECONDS_IN_AN_HOUR in updatePost to form the minimum gap between
	 * two unforced updates.
	 */
	public static final int NUMBER_OF_HOURS_BEFORE_NEXT_UPDATE = 3;

	/**
	 * Private constructor to create a single instance of the class.
	 */
	private UserController() {
	}

	/**
	 * Method to return the single instance of this class.
	 * 
	 * @return single instance of UserController.
	 */
	public synchronized static UserController getUserController() {
		// The synchronized method keeps two threads from each creating an instance on first use.
		if (instance == null) {
			instance = new UserController();
		}

		return instance;

	}

	/**
	 * This method is responsible to send an install event to hermes server.
	 * 
	 * @param context
	 * @param pushRegistrationId
	 * @param campaignId
	 * @param facebook_id
	 * @return the parsed install response, or null on failure
	 * @throws HermesServerException
	 */
	public static InstallPostResponse installPost(UserContext context,
			String pushRegistrationId, String campaignId, String facebook_id)
			throws HermesServerException {

		// setting variables in context
		UserContext.setUserContextVariables();

		// Install goes to the 1.1 user endpoint with no user id in the path, since the server
		// assigns it.
		StringBuilder sb = new StringBuilder(UserContext.url).append(
				"/1.1/user");
		String json = null;

		InstallPostResponse response = null;
		UserObject parameters = new UserObject();

		try {

				parameters.setApplicationId(UserContext.applicationId);
				
				// Optional ids are set only when given, so an absent value stays unset in the body
				// rather than being written as null.
				if(pushRegistrationId != null) {
					parameters.setPushToken(pushRegistrationId);
				}
				
				if(campaignId != null) {
					parameters.setCampaignId(campaignId);
				}
				
				if(facebook_id != null) {
					parameters.setFacebookId(facebook_id);
				}
				
				// context.getMid() must not be null; otherwise the NullPointerException is caught
				// below and the method returns null.
				parameters.setOpenUdid(context.getMid().getOpenUDID());
				parameters.setAppVersion(context.getMid().getAppVersion());
				parameters.setCountryId(context.getMid().getCountry());
				parameters.setImei(context.getMid().getIMEI());
				parameters.setHomolog(context.getMid().isHomolog());
				parameters.setLanguage(context.getMid().getLanguage());
				parameters.setDevice(context.getMid().getDevice());
				parameters.setSdkVersion(context.getMid().getSdkVersion());
				parameters.setSystemName(context.getMid().getSystemName());
				parameters.setSystemVersion(context.getMid().getSystemVersion());
				parameters.setTimezone(context.getMid().getTimezone());
				parameters.setManufacturer(context.getMid().getManufacturer());
				parameters.setWebViewUserAgent(context.getMid()
						.getWebViewUserAgent());
				parameters.setUserDetails(context.getMid().getUserDetails());
				parameters.setOdin1(context.getMid().getOdin1());
				
				// Referrer, email, msisdn and carrier are copied only when the MID has them.
				if (context.getMid().getReferrer() != null) {
					parameters.setReferrer(context.getMid().getReferrer());
				}
				
				if(context.getMid().getEmail() != null){
					parameters.setEmail(context.getMid().getEmail());
				}
				
				if(context.getMid().getMsisdn() != null){
					parameters.setMsisdn(context.getMid().getMsisdn());;
				}
				
				if(context.getMid().getCarrier() != null){
					parameters.setCarrier(context.getMid().getCarrier());
				}

				// Field names are written as lower_case_with_underscores, so a field named
				// appVersion is sent as app_version.
				Gson gson = new GsonBuilder().setFieldNamingPolicy(
						FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

				json = gson.toJson(parameters);
				String jsonResponseString = RequestURL.doHttpPost(
						sb.toString(), json, "application/json; charset=utf-8");

			    
				Log.d("Hermes", "Install response received: " + jsonResponseString);
				
				// The same naming policy is used to read the reply, so underscore keys map back
				// onto the response fields.
				response = gson.fromJson(jsonResponseString,
						InstallPostResponse.class);
				
				Log.d("Hermes", "Install response as object: " + response);

		} catch (Exception e) {
			// Any failure yields null, but a HermesServerException is rethrown as a new instance,
			// so its original message survives only in the log.
			response = null;

			Log.e("Hermes",
					"Exception occurred during install event: " + e.getMessage());

			if (e instanceof HermesServerException) {
				throw new HermesServerException();
			}
		}
		
		// A plain Gson is used only for logging; a null response is printed as "null".
		Gson plainGson = new Gson();

		Log.d("Hermes", "Install response: " + plainGson.toJson(response));

		
		Log.d("Hermes", "Install Post Event");
		Log.d("Hermes", "Install: " + sb);

		if (response != null) {
			Log.d("Hermes", "User ID: " + response.getUserId());
		}
		
		return response;
	}

	/**
	 * Responsible for sending an update event to hermes server.
	 * 
	 * @return UpdatePostResponse
	 */
	public static UpdatePostResponse updatePost(UserContext context, String pushRegistrationTokenId, MID mid, String campaignId, String facebookId, boolean forcepushlog) {

		UpdatePostResponse response = null;

		
		// One timestamp serves both the throttle check and the value stored as lastUpdateDate.
		Date now = new Date();
		long nowDate = now.getTime();

		try {
			// Needs a non-null UserContext context; a null one throws inside the outer try, and
			// the method returns null.
			if (UserContext.getContext().getApplicationContext() != null) {
				
				
				SharedPreferences preferences = UserContext.getContext()
						.getApplicationContext()
						.getSharedPreferences("mypref", Context.MODE_PRIVATE);
				// A stored 0 means no update has succeeded yet. Below, a request is made when
				// forcepushlog is true, the value is 0, or now is past lastUpdateDate plus three
				// hours' worth of milliseconds.
				long lastUpdateDate = preferences.getLong("lastUpdateDate", 0);
				
				// 3 hours window to avoid unnecessary calls
				if (forcepushlog || lastUpdateDate == 0 || nowDate > lastUpdateDate + NUMBER_OF_HOURS_BEFORE_NEXT_UPDATE * Config.MILLISECONDS_IN_AN_HOUR) {

					String jsonResponseString = null;
					// setting variables in context
					UserContext.setUserContextVariables();

					// Update uses the 1.0 endpoint; the trailing slash lets the userId be appended
					// as the last path segment.
					StringBuilder sb = new StringBuilder(UserContext.url).append("/1.0/user/");

					String json = null;

					UserObject parameters = new UserObject();

					// setting MID changes to current context
					if(mid != null) {
						// A supplied MID replaces the context's MID and its cached JSON, which
						// alive(UserContext) later sends.
						context.setMid(mid);
						Gson gson = new Gson();
						String midJson = gson.toJson(mid);
						context.setMidJson(midJson);
					}
					
					

					// get userId to make the request
					String userId = preferences.getString("userId", null);
					// Without a stored userId no request is made: response stays null and
					// lastUpdateDate is unchanged.
					if (userId != null) {
						sb.append(userId);
						
						try {

						   	parameters.setApplicationId(UserContext.applicationId);
						   	
						   	if(pushRegistrationTokenId != null) {
								parameters.setPushToken(pushRegistrationTokenId);
						   	}
						   	
						   	if(campaignId != null) {
								parameters.setCampaignId(campaignId);
						   	}
						   	
						   	if(facebookId != null) {
								parameters.setFacebookId(facebookId);
						   	}

						  
						   // When mid is null, only the application id and the optional ids go
						   // into the body.
						   if(mid != null) {
							   
							   parameters.setOpenUdid(mid.getOpenUDID());
								parameters.setAppVersion(mid.getAppVersion());
								parameters.setCountryId(mid.getCountry());
								parameters.setImei(mid.getIMEI());
								parameters.setHomolog(mid.isHomolog());
								parameters.setLanguage(mid.getLanguage());
								parameters.setDevice(mid.getDevice());
								parameters.setSdkVersion(mid.getSdkVersion());
								parameters.setSystemName(mid.getSystemName());
								parameters.setSystemVersion(mid.getSystemVersion());
								parameters.setTimezone(mid.getTimezone());
								parameters.setManufacturer(mid.getManufacturer());
								parameters.setWebViewUserAgent(mid
										.getWebViewUserAgent());

								parameters.setReceivePush((mid.getReceive_push()));
								parameters.setUserDetails(mid.getUserDetails());
								parameters.setReferrer(mid.getReferrer());
								parameters.setOdin1(mid.getOdin1());
								
								if(mid.getEmail() != null){
									parameters.setEmail(mid.getEmail());
								}
								
								if(mid.getMsisdn() != null){
									parameters.setMsisdn(mid.getMsisdn());;
								}
						   }

							// setVersion(1.0) makes Gson skip fields marked @Since with a version
							// above 1.0.
							Gson gson = new GsonBuilder()
									.setFieldNamingPolicy(
											FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
									.setVersion(1.0).create();

							json = gson.toJson(parameters);
							jsonResponseString = RequestURL.doHttpPost(
									sb.toString(), json,
									"application/json; charset=utf-8");
							
							response = gson.fromJson(jsonResponseString, UpdatePostResponse.class);

							// The MID is stored as soon as the post returns, whatever status the
							// server reports.
							MIDDao.saveMID(UserContext.getContext(), context.getMid());

							if (response != null) {
								// Only status code 0 advances lastUpdateDate; any other code lets
								// the next call post again at once. A null status code throws and
								// is caught below, leaving response null.
								if (response.getStatusCode().intValue() == 0) {
									nowDate = now.getTime();
									// commit() writes the preference synchronously before the
									// method returns.
									preferences.edit().putLong("lastUpdateDate", nowDate).commit();
								}
							}

						
						} catch (HermesServerException e) {
							// Server failures are queued for retry with the exact URL and JSON
							// body that failed.
							response = null;

							Log.e("Hermes",
									"Exception occurred during update event: " + e.getMessage());

							// add event to the pending events DB
							EventInformation eventInformation = new EventInformation();

							eventInformation.setEventType(EventsEnum.UPDATE);
							eventInformation.setUrl(sb.toString());
							eventInformation.setJson(json);

							EventsDao eventsDao = EventsDao
									.getEventsDao(UserContext.getContext());

							// delete the first event  so we can insert another
							eventsDao.deleteFirstEvent(EventsEnum.UPDATE);

							// Removing one stored UPDATE before inserting keeps the pending table
							// from gaining an extra entry on each failed update.
							eventsDao.insert(eventInformation);

						
						} catch (Exception e) {
							// Other failures, such as a parse error, are only logged and are not
							// queued.
							response = null;

							Log.e("Hermes",
									"Exception occurred during update event: " + e.getMessage());

						}

					}

					// Logs only when a reply body arrived, not when the call was skipped.
					if (jsonResponseString != null) {
						Log.d("Hermes", "Update Post Event");
						Log.d("Hermes", "Update: " + sb);
						Log.d("Hermes", "Update Response not null");
					}
				}
			}

		} catch (Exception e) {
			// Catches failures outside the request block, such as a null context; the method still
			// returns whatever response holds.
			Log.e("Hermes",
					"Exception occurred during update event: " + e.getMessage());
		}

		return response;
	}


	/**
	 * Get user profile.
	 * 
	 * @return the user profile, or null if unavailable
	 */
	public static UserObject getUser() {
		String jsonResponseString = null;
		UserObject resp = null;

		try {
			Log.d("Hermes", "Get User init.");

			// setting variables in context
			UserContext.setUserContextVariables();

			// Profile reads use the 1.1 endpoint, unlike update, which posts to 1.0.
			StringBuilder url = new StringBuilder(UserContext.url).append(
					"/1.1/user/");

			

			// Offline, no request is made and null is returned.
			if (ConnectionStatus
					.checkConnectivity(UserContext.getContext())) {

				// Reads the same "mypref" file as updatePost, here through the context directly
				// rather than its application context.
				SharedPreferences preferences = UserContext.getContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
				// get userId to make the request
				String userId = preferences.getString("userId", null);

				if (userId != null) {
					url.append(userId);
					
					Log.d("Hermes", "Calling hermes user profile with userId: " + userId);

					Gson gson = new GsonBuilder().setFieldNamingPolicy(
							FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
							.setVersion(1.0).create();


					jsonResponseString = RequestURL.doHttpGet(url.toString());
					Log.d("Hermes", "User profile response received: " + jsonResponseString);
					// A UserObject is parsed with the same naming policy used to send it.
					resp = gson.fromJson(jsonResponseString, UserObject.class);
					Log.d("Hermes", "User profile response parsed: " + resp);

				
				}
			}
			
			// Logs the request URL, with the userId if one was appended, not the response.
			Log.d("Hermes", "Get User Event response: " + url.toString());

		} catch (Exception e) {
			// Any failure is logged with its stack trace and yields null.
			resp = null;

			Log.e("Hermes",
					"Exception occurred during Get User event: " + e.getMessage(),e);

		}

		if (jsonResponseString != null) {
			Log.d("Hermes", "Get user Response is valid");
		}

		return resp;
	}
	/**
	 * Send alive event
	 * 
	 * @return the parsed alive response, or null on failure
	 */
	public static AliveResponse alive(UserContext context) {

		// setting variables in context
		UserContext.setUserContextVariables();

		// Alive sends its data as query parameters on a GET rather than as a JSON body.
		StringBuilder url = new StringBuilder(UserContext.url).append("/event?");

		
		AliveResponse response = null;

		Date now = new Date();

		if (ConnectionStatus.checkConnectivity(UserContext.getContext())) {
			try {

				// getMidJson() must be set, for example by updatePost; encoding a null string
				// throws, and null is returned.
				String midEncoded = URLEncoder.encode(context.getMidJson(), "UTF-8");
				String applicationIdEncoded = URLEncoder.encode(UserContext.applicationId, "UTF-8");
				String typeEncoded = URLEncoder.encode("ALIVE", "UTF-8");
				// Time is sent as epoch milliseconds; for example, a value of 1000 is sent as the
				// string "1000".
				String timeEncoded = URLEncoder.encode(String.valueOf(now.getTime()), "UTF-8");
				
				url.append("mid=").append(midEncoded);
				url.append("&application_id=").append(applicationIdEncoded);
				url.append("&event_type=").append(typeEncoded);
				url.append("&time=").append(timeEncoded);

				String jsonResponseString = RequestURL.doHttpGet(url.toString());

				Log.d("Hermes", "Alive Event");

				Gson gson = new Gson();
				response = gson.fromJson(jsonResponseString, AliveResponse.class);

			
			} catch (Exception e) {
				// Failures are logged and yield null; nothing is queued for retry.
				response = null;

				Log.e("Hermes",
						"Exception occurred during push received event: " + e.getMessage());

			}
		}

		return response;
	}

	
	/**
	 * Send alive event
	 * 
	 * @return the parsed alive response, or null on failure
	 */
	public static AliveResponse alive(Context ctx, String userId, boolean homolog) {

		// Works from a plain Android Context without calling setUserContextVariables, so it can
		// run before UserContext is set up.
		AliveResponse response = null;

		Date now = new Date();

		
		// Connectivity is checked once; offline, the try body is skipped and null is returned.
		boolean canSendEvents = ConnectionStatus.checkConnectivity(ctx);
			try {
				if (canSendEvents) {

					// The MID JSON comes from MIDDao storage instead of UserContext, so it
					// reflects the last saved MID.
					String midEncoded = URLEncoder.encode(MIDDao.getMIDJson(ctx), "UTF-8");
					String userIdEncoded = URLEncoder.encode(userId, "UTF-8");
					String typeEncoded = URLEncoder.encode("ALIVE", "UTF-8");
					String timeEncoded = URLEncoder.encode(String.valueOf(now.getTime()), "UTF-8");

					StringBuilder urlStr = new StringBuilder();

					String urlBase = null;

					// homolog chooses a fixed sandbox base URL; otherwise the production URL from
					// Config is used.
					if (!homolog)
						urlBase = Config.urlHermesProd;
					else
						urlBase = "http://sandbox.api.example:4767/api";

					// The userId argument is sent as the application_id query parameter.
					urlStr.append(urlBase)
							.append("/event?")
							.append("mid=").append(midEncoded)
							.append("&application_id=").append(userIdEncoded)
							.append("&event_type=").append(typeEncoded)
							.append("&time=").append(timeEncoded);

					String jsonResponseString = RequestURL
							.doHttpGet(urlStr.toString());

					Log.d("Hermes", "Alive Event");

					Gson gson = new Gson();
					response = gson.fromJson(jsonResponseString,
							AliveResponse.class);


				} 
			} catch (Exception e) {
				response = null;

				Log.e("Hermes",
						"Exception occurred during push received event: " + e.getMessage());

			}


		return response;
	}
	
}
