/*
 * Wraps the carrier-billing subscription endpoints of a remote server as static calls that build a
 * URL from a base address and a user id, send JSON or query parameters, and turn the reply into
 * response beans. The user id comes either from the private "mypref" preferences or from the
 * request, and several methods call UserContext.setUserContextVariables before reading
 * UserContext.url. Carrier sync and cancel both reuse the billing-flow create call. The
 * billing-flow creates pass a status-0 reply to registerSubscriptionOnKiwi and, on
 * HermesServerException, save the request as a pending event through EventsDao. Expiration dates
 * are written to the default preferences under carrierBillingExpDate and read back by the local
 * expiry check.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drabeza.hermes.sdk.bean.CarrierBillingObject;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.factories.GenericResponseFactory;
import com.drabeza.hermes.sdk.bean.request.CarrierCancelRequest;
import com.drabeza.hermes.sdk.bean.request.CarrierSyncSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateCarrierSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.request.CreateSubscriptionRequest;
import com.drabeza.hermes.sdk.bean.response.CarrierBillingResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierCancelResponse;
import com.drabeza.hermes.sdk.bean.response.CarrierSubscriptionInformation;
import com.drabeza.hermes.sdk.bean.response.CreateCarrierSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.CreateSubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.GenericResponse;
import com.drabeza.hermes.sdk.enums.CarrierEnum;
import com.drabeza.hermes.sdk.enums.CurrencyEnum;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Carrier Subscription Controller
 */
public class CarrierSubscriptionController {

	/**
	 * Fallback wait used by retrieveDelayTimeInSeconds when the resource lookup fails;
	 * cancelCarrierSubscription sleeps this long before checking whether the subscription is still
	 * active.
	 */
	private static final int DEFAULT_CANCEL_DELAY_TIME_IN_SECONDS = 30;

	private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(
		FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
		.setVersion(1.0).create();

	private static final String TAG = "Hermes";

    /**
     * Server status message that marks a subscription that already existed; each create path
     * compares it case-insensitively to set the alreadySubscribed flag, and any other message
     * gives false.
     */
    private static final String ALREADY_SUBSCRIBED_MESSAGE = "success subscription restored and persisted";

    /**
     * Send a carrier billing message
     *
     * @param context the context of the application
     * @param extSubId external subscription string
     * @param msisdn phone number
     *
     * @return CarrierBillingResponse with success code and messages
     *
     * @deprecated use subscribeInOneClick instead
     */
	@Deprecated
    public static CarrierBillingResponse carrierBilling(Context context, String carrierId, String currency, String extSubId, String msisdn, String price) {

		// Base URL and user id both come from the private "mypref" file; an unset "url" leaves
		// only the path in the builder.
		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String baseUrl = pref.getString("url", "");

		StringBuilder url = new StringBuilder(baseUrl);

		url.append("/1.0/user/");

		String json = null;
		CarrierBillingResponse carrierBillingResponse = null;
		CarrierBillingObject carrierBillingObject = new CarrierBillingObject();
		String userId = pref.getString("userId", null);

		// Without a stored user id no request is made, the result stays null, and the debug logs
		// below still run with json still null.
		if (userId != null) {
			url.append(userId).append("/subscription/carrier");

			try {
				carrierBillingObject.setCarrierId(carrierId);
				carrierBillingObject.setCurrency(currency);
				carrierBillingObject.setExternalSubscriptionId(extSubId);
				carrierBillingObject.setPhone(msisdn);
				carrierBillingObject.setPrice(price);

				// Keys follow the snake_case naming policy of GSON rather than the Java field
				// names.
				json = GSON.toJson(carrierBillingObject);

				String response = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8");
				// A null body is turned into an exception so it takes the same path as a network
				// or parse failure and leaves the result null.
				if (response == null) {
					throw new Exception();
				}

                carrierBillingResponse = GSON.fromJson(response, CarrierBillingResponse.class);
			} catch (Exception e) {
				// Any failure, including a body that is not valid JSON for the response type,
				// makes the method return null.
				carrierBillingResponse = null;
				Log.e(TAG, "Exception occurred during carrier billing event", e);
			}
		}

		Log.d(TAG, "Carrier Billing Event");
        if (carrierBillingResponse != null) {
            // The already-subscribed flag is derived only from the status message, not from the
            // status code.
            carrierBillingResponse.setAlreadySubscribed(ALREADY_SUBSCRIBED_MESSAGE
                    .equalsIgnoreCase(carrierBillingResponse.getStatusMessage()));
            Log.d(TAG, "CARRIER BILLING SUCCESS=" + carrierBillingResponse.getStatusCode());
        }
		Log.d(TAG, url + " JSON = " + json);

		return carrierBillingResponse;

	}

	/**
	 * Create a new carrier subscription.
	 *
	 * @param context the application's context
	 * @param createSubscriptionRequest the subscription request
     * @return the server's response
	 *
     * @deprecated use subscribeInOneClick
	 */
	@Deprecated
	public static CreateSubscriptionResponse createANewCarrierSubscription(
							Context context, CreateSubscriptionRequest createSubscriptionRequest) {

		// Calls toString on the request, so a null request fails here before any network work.
		Log.d(TAG, "createSubscriptionRequest=" + createSubscriptionRequest.toString());

		// Called before UserContext.url is read on the next lines.
		UserContext.setUserContextVariables();

		// Created before the connectivity check, so offline or on failure the caller gets an empty
		// response object rather than null.
		CreateSubscriptionResponse createSubscriptionResponse = new CreateSubscriptionResponse();

		StringBuilder url = new StringBuilder(UserContext.url);

		String urlPathCreateCarrierSubscription = "/1.0/user/{userId}/subscription/carrier/create";
		// Substitutes the request's user id into the path; for user id 42 the path becomes
		// /1.0/user/42/subscription/carrier/create.
		urlPathCreateCarrierSubscription = urlPathCreateCarrierSubscription.replace("{userId}", createSubscriptionRequest.getUserId());

		url.append(urlPathCreateCarrierSubscription);

		// Validates if internet is on
		if (ConnectionStatus.checkConnectivity(context)) {
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("carrier_id", createSubscriptionRequest.getCarrierId());
				jsonObject.put("phone", createSubscriptionRequest.getPhone());
				// A missing currency is sent as USD.
				jsonObject.put("currency", ((createSubscriptionRequest.getCurrency() != null) ?
													createSubscriptionRequest.getCurrency().toString() : CurrencyEnum.USD.toString()));
				jsonObject.put("price", createSubscriptionRequest.getPrice());
				String json = jsonObject.toString();

				Log.d("Hermes Create Carrier Subscription", "URL=" + url + "; JSON=" + json);
				String responseJson = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8");

				// A null or non-JSON body throws here and lands in the catch, leaving the response
				// as created above.
				JSONObject jsonResponse = new JSONObject(responseJson);

				// getInt throws when status_code is absent, while optString yields an empty string
				// for a missing status_message.
				createSubscriptionResponse.setStatusCode(jsonResponse.getInt("status_code"));
				createSubscriptionResponse.setMessage(jsonResponse.optString("status_message"));

				// optString never returns null, so the trim check is what skips parsing when
				// expiration_date is missing or blank.
				String str_expirationDate = jsonResponse.optString("expiration_date");
				if((str_expirationDate != null) && (str_expirationDate.trim().length() > 0)) {
					// The pattern has minutes but no seconds, and the quoted Z is matched as a
					// literal character, so the time is read in the formatter's default time zone.
					SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
					createSubscriptionResponse.setExpirationDate(dateFormatter.parse(str_expirationDate));

					// Stores the same date with the same minute-precision formatter, so a later
					// local expiry check must pass useNewDateFormat as true to parse it back.
					setCarrierBillingSubscriptionTimeoutDate(context, dateFormatter.parse(str_expirationDate), dateFormatter);
				}

				// Status code 0 means success; any other code gives false.
				createSubscriptionResponse.setSuccess((createSubscriptionResponse.getStatusCode().intValue()==0));
                createSubscriptionResponse.setAlreadySubscribed(ALREADY_SUBSCRIBED_MESSAGE
                        .equalsIgnoreCase(createSubscriptionResponse.getMessage()));
			} catch (Exception e) {
				Log.e(TAG, "Exception occurred during carrier billing event", e);
			}
		}

		Log.d(TAG, "createSubscriptionResponse=" + createSubscriptionResponse);

		return createSubscriptionResponse;

	}

	// Carrier Sync subscription functionality

	/**
	 * Synchronizes the carrier subscription and returns its information.
	 *
	 * @param context the application's context
	 * @param carrierSyncSubscriptionRequest the sync request
	 * @return the subscription information, or null if not available
     */
	public static CarrierSubscriptionInformation carrierSyncSubscription(Context context, CarrierSyncSubscriptionRequest carrierSyncSubscriptionRequest) {

		// Remains null when offline, when no user id is stored, or when any step below throws.
		CarrierSubscriptionInformation carrierSubscriptionInformation = null;

        // The guard skips building the request's string form when DEBUG logging is off for this
        // tag.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "carrierSyncSubscriptionRequest=" + carrierSyncSubscriptionRequest);
        }

        SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        String userId = pref.getString("userId", null);

		// Validates if internet is on
		if (ConnectionStatus.checkConnectivity(context) && (userId != null)) {
			try {
				// The sync is carried out as a billing-flow create with restore false, no pin code
				// and zero promotion days, using the stored user id rather than one from the
				// request.
				CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest = new CreateCarrierSubscriptionRequest();
				createCarrierSubscriptionRequest.setCarrierId(carrierSyncSubscriptionRequest.getCarrierId());
				createCarrierSubscriptionRequest.setPhone(carrierSyncSubscriptionRequest.getPhone());
				createCarrierSubscriptionRequest.setSku(carrierSyncSubscriptionRequest.getSku());
				createCarrierSubscriptionRequest.setUserId(userId);
				createCarrierSubscriptionRequest.setPinCode(null);
				createCarrierSubscriptionRequest.setPromotionDays(0);
				createCarrierSubscriptionRequest.setRestore(false);

				// The request's showInactives value decides whether &showInactives=true is added
				// to the query. If this call returns null, the next line throws and the catch
				// leaves the result null.
				CreateCarrierSubscriptionResponse createCarrierSubscriptionResponse = createANewCarrierSubscription(context, createCarrierSubscriptionRequest, carrierSyncSubscriptionRequest.getShowInactives());

				carrierSubscriptionInformation = createCarrierSubscriptionResponse.getCarrierSubscriptionInformation();
			} catch (Exception e) {
				Log.e(TAG, "Exception occurred during cancel event", e);
			}
		}

		return carrierSubscriptionInformation;
	}

    /**
     * sync user subscription.
     *
     *
     * @param context the application's context
     * @param carrierSyncSubscriptionRequest the sync request
     * @return GenericResponse
     */
    public static GenericResponse syncSubscription(Context context, CarrierSyncSubscriptionRequest carrierSyncSubscriptionRequest) {

        GenericResponse genericResponse = null;

        Log.d(TAG, "syncSubscription - carrierSyncSubscriptionRequest=" + carrierSyncSubscriptionRequest);

        SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
        String userId = pref.getString("userId", null);

        if (ConnectionStatus.checkConnectivity(context) && (userId != null)) {
            try {
                // This method does not call UserContext.setUserContextVariables, so it uses
                // whatever UserContext.url currently holds.
                StringBuilder url = new StringBuilder(UserContext.url);
                url.append("/1.0/user/{userId}/subscription/carrier/sync".replace("{userId}", userId));

                // Parameters go into the query as each value's string form; phone 5551234, carrier
                // X and sku Y give ?msisdn=5551234&carrierId=X&sku=Y.
                url.append("?msisdn=")
                    .append(carrierSyncSubscriptionRequest.getPhone());

                url.append("&carrierId=")
                    .append(carrierSyncSubscriptionRequest.getCarrierId());

                url.append("&sku=")
                    .append(carrierSyncSubscriptionRequest.getSku());

                // The POST has an empty plain-text body because all inputs travel in the query.
                String response = RequestURL.doHttpPost(url.toString(), "", "text/plain; charset=UTF-8");

                // The factory builds the result from the raw reply; offline, with no stored user,
                // or on an exception the method returns null.
                genericResponse = GenericResponseFactory.fromServerResponse(response);

            } catch (Exception e) {
                Log.e(TAG, "Exception occurred during sync subscription", e);
            }
        }

        return genericResponse;

    }

	/**
	 * Cancel a subscription
	 *
	 * @param context the application's context
	 * @param carrierCancelRequest the cancel request
     * @return the cancel response
	 */
	public static CarrierCancelResponse cancelCarrierSubscription(Context context, CarrierCancelRequest carrierCancelRequest) {

		// Calls toString on the request, so a null request fails before any network work.
		Log.d(TAG, "cancelCarrierRequest=" + carrierCancelRequest.toString());

		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String userId = pref.getString("userId", null);

		UserContext.setUserContextVariables();

		// Always returned non-null, so callers check getSuccess rather than null.
		CarrierCancelResponse carrierCancelResponse = new CarrierCancelResponse();

		StringBuilder url = new StringBuilder(UserContext.url);

		String urlPathCancelSubscription = "/1.1/user/{userId}/subscription/carrier/cancel";
		// String.valueOf turns a null user id into "null" in the path, but the request below is
		// only sent when the user id is non-null.
		urlPathCancelSubscription = urlPathCancelSubscription.replace("{userId}", String.valueOf(userId));

		url.append(urlPathCancelSubscription);

		// Validates if internet is on
		if (ConnectionStatus.checkConnectivity(context) && (userId != null)) {
			try {
				JSONObject jsonObject = new JSONObject();
				// The cancel body uses the keys carrier_id, msisdn and sku.
				jsonObject.put("carrier_id", carrierCancelRequest.getCarrierId());
				jsonObject.put("msisdn", carrierCancelRequest.getPhone());
				jsonObject.put("sku", carrierCancelRequest.getSku());

				String json = jsonObject.toString();

				Log.d(TAG, "URL=" + url + "; JSON=" + json);
				String responseJson = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8");

				Log.w(TAG, "Server response " + responseJson);

				JSONObject jsonResponse = new JSONObject(responseJson);

				carrierCancelResponse.setStatusCode(jsonResponse.getInt("status_code"));
				carrierCancelResponse.setStatusMessage(jsonResponse.optString("status_message"));
				// Success here means only that the server accepted the cancel; the check below may
				// still reverse it.
				carrierCancelResponse.setSuccess((carrierCancelResponse.getStatusCode().intValue()==0));

				// Verification runs only after an accepted cancel, and the sleep blocks the
				// calling thread for the configured number of seconds.
				if (carrierCancelResponse.getSuccess()) {
					// Waits before checking whether the subscription is still active

					Thread.sleep(TimeUnit.SECONDS.toMillis(retrieveDelayTimeInSeconds(context)));

					// After the wait, a billing-flow create with restore true asks the server
					// whether the subscription still exists.
					CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest = new CreateCarrierSubscriptionRequest();
					createCarrierSubscriptionRequest.setCarrierId(carrierCancelRequest.getCarrierId());
					createCarrierSubscriptionRequest.setPhone(carrierCancelRequest.getPhone());
					createCarrierSubscriptionRequest.setSku(carrierCancelRequest.getSku());
					createCarrierSubscriptionRequest.setUserId(userId);
					createCarrierSubscriptionRequest.setPinCode(null);
					createCarrierSubscriptionRequest.setPromotionDays(0);
					createCarrierSubscriptionRequest.setRestore(true);

					// The two-argument create omits showInactives. As a side effect it calls
					// registerSubscriptionOnKiwi on a status-0 reply and saves a pending event on
					// HermesServerException. If it returns null, the next check throws and the
					// catch keeps the cancel marked successful.
					CreateCarrierSubscriptionResponse createCarrierSubscriptionResponse = createANewCarrierSubscription(context, createCarrierSubscriptionRequest);

					// If the subscription is still active, the cancel is reported as failed.
					if (createCarrierSubscriptionResponse.getCarrierSubscriptionInformation() != null) {
						// A subscription still reported after the wait turns the result into a
						// failure with status code -1.
						carrierCancelResponse.setSuccess(false);
						carrierCancelResponse.setStatusMessage("Subscription already exists");
						carrierCancelResponse.setStatusCode(-1);
					}
				}
			} catch (Exception e) {
				// Exceptions, including an interrupted sleep, are only logged; the response keeps
				// whatever fields were set before the throw.
				Log.e(TAG, "Exception occurred during cancel event", e);
			}
		}

		Log.d(TAG, "carrierCancelResponse=" + carrierCancelResponse);

		return carrierCancelResponse;
	}

	/**
	 * Looks up an integer resource named cancel_delay_time_in_seconds by name. Any exception
	 * during lookup, such as getIdentifier returning 0 for a missing resource, falls back to
	 * DEFAULT_CANCEL_DELAY_TIME_IN_SECONDS, which is 30 seconds.
	 */
	private static long retrieveDelayTimeInSeconds(Context context) {

		Integer delayTimeInSeconds = null;
		try {
			int delayTimeInSecondsId = context.getResources().getIdentifier("cancel_delay_time_in_seconds", "string", context.getPackageName());

			delayTimeInSeconds = context.getResources().getInteger(delayTimeInSecondsId);
		} catch (Exception e) {
			Log.e(TAG, "Error trying retrieve delayTimeInSeconds. Assuming the defaul value: " + DEFAULT_CANCEL_DELAY_TIME_IN_SECONDS);
		}

		if (delayTimeInSeconds == null) {
			delayTimeInSeconds = DEFAULT_CANCEL_DELAY_TIME_IN_SECONDS;
		}

		// Widened to long for TimeUnit.SECONDS.toMillis in the caller; 30 becomes 30000
		// milliseconds.
		return delayTimeInSeconds.intValue();
	}


    /**
     * Create a new carrier subscription by billing flow.
     *
     * @param context the application's context
     * @param createCarrierSubscriptionRequest the request information to be persisted
     * @return CreateCarrierSubscriptionResponse object containing all information from the server
     */
    public static CreateCarrierSubscriptionResponse createANewCarrierSubscription(
            Context context, CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest) {

        // Delegates with showInactives false, so the query carries only sendReceiptData=true.
        return createANewCarrierSubscription(context, createCarrierSubscriptionRequest, false);
    }

    /**
     *
     * Create a new carrier subscription by billing flow.
     *
     * @param context the application's context
     * @param createCarrierSubscriptionRequest the request information to be persisted
     * @param showInactives shows inactive subscriptions
     * @return CreateCarrierSubscriptionResponse object containing all information from the server
     */
    public static CreateCarrierSubscriptionResponse createANewCarrierSubscription(
            Context context, CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest, boolean showInactives) {

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "createSubscriptionRequest=" + createCarrierSubscriptionRequest.toString());
        }

        // Called before UserContext.url is read below.
        UserContext.setUserContextVariables();

        // Replaced by the parsed reply, and set to null on a server error. If any other exception
        // is thrown before parsing, this empty object is what gets returned.
        CreateCarrierSubscriptionResponse createCarrierSubscriptionResponse = new CreateCarrierSubscriptionResponse();

        StringBuilder url = new StringBuilder(UserContext.url);

        String urlPathCreateCarrierSubscription = "/1.1/user/{userId}/subscription/carrier/billing";
        urlPathCreateCarrierSubscription = urlPathCreateCarrierSubscription.replace("{userId}",
                                            createCarrierSubscriptionRequest.getUserId());

        // sendReceiptData=true is always sent; showInactives is appended only when requested, for
        // example ?sendReceiptData=true&showInactives=true.
        url.append(urlPathCreateCarrierSubscription)
            .append("?sendReceiptData=true");

        if (showInactives) {
            url.append("&showInactives=true");
        }

        // Declared outside the try so the HermesServerException handler can store the body that
        // was being sent.
        String json = null;

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("carrier_id", createCarrierSubscriptionRequest.getCarrierId());
            jsonObject.put("msisdn", createCarrierSubscriptionRequest.getPhone());
            jsonObject.put("sku", createCarrierSubscriptionRequest.getSku());
            // restore is always sent, while pincode and promotion_days are sent only when
            // non-null, so a promotionDays value of 0 is still sent as 0.
            jsonObject.put("restore", createCarrierSubscriptionRequest.getRestore());

            if (createCarrierSubscriptionRequest.getPinCode() != null) {
                jsonObject.put("pincode", createCarrierSubscriptionRequest.getPinCode());
            }

            if (createCarrierSubscriptionRequest.getPromotionDays() != null) {
                jsonObject.put("promotion_days", createCarrierSubscriptionRequest.getPromotionDays());
            }

            json = jsonObject.toString();

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "URL=" + url + "; JSON=" + json);
            }

            String responseJson = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8");

            // Gson returns null for a null body, which skips the flag updates and registration
            // below.
            createCarrierSubscriptionResponse = GSON.fromJson(responseJson, CreateCarrierSubscriptionResponse.class);
            if (createCarrierSubscriptionResponse != null) {
                // Success is derived from status code 0, and a missing status code makes intValue
                // throw into the generic catch.
                createCarrierSubscriptionResponse.setSuccess((createCarrierSubscriptionResponse.getStatusCode().intValue() == 0));
                createCarrierSubscriptionResponse.setAlreadySubscribed(ALREADY_SUBSCRIBED_MESSAGE
                        .equalsIgnoreCase(createCarrierSubscriptionResponse.getMessage()));

                // Registration itself checks the status code and whether subscription information
                // is present.
                registerSubscriptionOnKiwi(context, createCarrierSubscriptionResponse);
            }
        } catch (HermesServerException hse) {
            // On a server error the request is stored as a pending event.
            createCarrierSubscriptionResponse = null;
            Log.e(TAG, "Exception occurred during carrier billing event", hse);

            // The pending event records the CARRIER_BILLING type, the full URL including its query
            // string, and the JSON body.
            EventInformation eventInformation = new EventInformation();
            eventInformation.setEventType(EventsEnum.CARRIER_BILLING);
            eventInformation.setUrl(url.toString());
            eventInformation.setJson(json);

            EventsDao eventsDao = EventsDao.getEventsDao(context);

            eventsDao.insert(eventInformation);

        } catch (Exception e) {
            // Other failures are only logged, and the method returns the response as it stood: the
            // empty default or the parsed reply.
            Log.e(TAG, "Exception occurred during carrier billing event", e);
        }

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "createSubscriptionResponse=" + createCarrierSubscriptionResponse);
        }

        return createCarrierSubscriptionResponse;

    }

	/**
	 * One-click flow: checks its inputs, picks a base URL, posts with up to four tries, and
	 * handles a pre-subscribed reply by re-running the billing flow with the phone number the
	 * server returned.
	 */
	public static CreateCarrierSubscriptionResponse subscribeInOneClick(Context context, CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest) {

        //validating parameters
        if (createCarrierSubscriptionRequest == null) {
            // A null request, carrier id or user id is rejected with IllegalArgumentException
            // before any network call.
            throw new IllegalArgumentException("CarrierSubscriptionRequest must be informed!");
        }

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "createSubscriptionRequest=" + createCarrierSubscriptionRequest.toString());
        }

        if (createCarrierSubscriptionRequest.getCarrierId() == null) {
            throw new IllegalArgumentException("Carrier cannot be null!");
        }

        if (createCarrierSubscriptionRequest.getUserId() == null) {
            throw new IllegalArgumentException("UserId cannot be null!");
        }

        // Called before UserContext.url is read below.
        UserContext.setUserContextVariables();

        CreateCarrierSubscriptionResponse createCarrierSubscriptionResponse = new CreateCarrierSubscriptionResponse();

        StringBuilder url;
        // Sandbox always uses UserContext.url. Outside sandbox, the carrier compared against here
        // gets the fixed base address below, and every other carrier uses UserContext.url.
        if (UserContext.inSandbox()) {
            url = new StringBuilder(UserContext.url);
        } else if (createCarrierSubscriptionRequest.getCarrierId().equals(CarrierEnum.TELCEL)) {
            url = new StringBuilder("http://carrier-api.example/api");
        } else {
            url = new StringBuilder(UserContext.url);
        }

        String urlPathCreateCarrierSubscription = "/1.1/user/{userId}/subscription/carrier/billingInOneClick";
        urlPathCreateCarrierSubscription = urlPathCreateCarrierSubscription.replace("{userId}",
                createCarrierSubscriptionRequest.getUserId());

        url.append(urlPathCreateCarrierSubscription)
                .append("?sendReceiptData=true");

        String json = null;

        try {
            JSONObject jsonObject = new JSONObject();
            // This body uses the camelCase key carrierId rather than carrier_id and carries no
            // msisdn.
            jsonObject.put("carrierId", createCarrierSubscriptionRequest.getCarrierId());
            jsonObject.put("sku", createCarrierSubscriptionRequest.getSku());
            jsonObject.put("restore", createCarrierSubscriptionRequest.getRestore());

            if (createCarrierSubscriptionRequest.getPromotionDays() != null) {
                jsonObject.put("promotion_days", createCarrierSubscriptionRequest.getPromotionDays());
            }

            json = jsonObject.toString();

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "URL=" + url + "; JSON=" + json);
            }

			// In sandbox only, the phone number goes into the extra map passed to doHttpPost.
			// Otherwise the map is empty and the phone is in neither the body nor the URL.
			Map<String, String> map = new HashMap<String, String>();

			if(UserContext.inSandbox())
				map.put("msisdn", createCarrierSubscriptionRequest.getPhone());

            // The loop posts up to four times with no delay, repeating while the reply is null or
            // is status -1 with reason INVALID_PARAMETERS. Three such replies followed by a valid
            // one take four calls. Four such replies return the last one with success false. A
            // HermesServerException leaves the loop at once.
            int maxTries = 4;
            int tryCount = 0;
            String responseJson;
            do {
                tryCount++;

                responseJson = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8", map);

                createCarrierSubscriptionResponse = GSON.fromJson(responseJson, CreateCarrierSubscriptionResponse.class);
            } while (tryCount < maxTries && (createCarrierSubscriptionResponse == null ||
                    //Retries while the server reports invalid parameters
                    ((createCarrierSubscriptionResponse.getStatusCode().intValue() == -1) &&
                            (createCarrierSubscriptionResponse.getReason() != null) && createCarrierSubscriptionResponse.getReason().equalsIgnoreCase("INVALID_PARAMETERS"))));

            if (createCarrierSubscriptionResponse != null) {
                // Unlike the other create paths, the one-click flow does not set alreadySubscribed
                // from the message; it is set only in the pre-subscribed branch below.
                createCarrierSubscriptionResponse.setSuccess((createCarrierSubscriptionResponse.getStatusCode().intValue() == 0));

                /**
                 * Pre subscribed user case: Server returns a status_code -1 with an "USER_PRE_SUBSCRIBED"
                 * reason and a message indicating the msisdn of the real number this user is associated
                 * with. So we need to call the createNewCarrierSubscription passing the correct msisdn
                 */
                if (createCarrierSubscriptionRequest.getCarrierId().equals(CarrierEnum.TELCEL) &&
                        (createCarrierSubscriptionResponse.getStatusCode().intValue() == -1) &&
                        (createCarrierSubscriptionResponse.getReason().equalsIgnoreCase("USER_PRE_SUBSCRIBED"))) {
                    // Blocks the calling thread for ten seconds before the follow-up request.
                    Thread.sleep(10000L);

                    Type type = new TypeToken<HashMap<String, String>>() {
                    }.getType();

                    // The status message is parsed as a JSON object of string values, and its
                    // msisdn entry replaces the phone on the caller's request object.
                    HashMap<String, String> parsedObject = new Gson().fromJson(createCarrierSubscriptionResponse.getMessage(), type);
                    createCarrierSubscriptionRequest.setPhone(parsedObject.get("msisdn"));

                    // This two-argument billing-flow call uses the updated request and registers
                    // the subscription through registerSubscriptionOnKiwi when its reply has
                    // status 0.
                    CreateCarrierSubscriptionResponse ccsResponse =
                            createANewCarrierSubscription(context, createCarrierSubscriptionRequest);

                    if (ccsResponse != null) {
                        if (ccsResponse.isSuccess()) {
                            // Only a successful follow-up upgrades the original reply, whose
                            // status code stays -1. A failed follow-up leaves success false, and
                            // alreadySubscribed is copied in both cases.
                            createCarrierSubscriptionResponse.setSuccess(true);
                            createCarrierSubscriptionResponse.setReason("SUBSCRIPTION_CREATED");
                        }
                        createCarrierSubscriptionResponse.setAlreadySubscribed(ccsResponse.isAlreadySubscribed());
                    }
                }
            }
        } catch (HermesServerException hse) {
            // On a server error the request is stored as a pending event.
            createCarrierSubscriptionResponse = null;
            Log.e(TAG, "Exception occurred during carrier billing event", hse);

            EventInformation eventInformation = new EventInformation();
            eventInformation.setEventType(EventsEnum.CARRIER_BILLING);
            eventInformation.setUrl(url.toString());
            eventInformation.setJson(json);

            EventsDao eventsDao = EventsDao.getEventsDao(context);

            // Same pending-event handling as the billing flow, with the URL built for the chosen
            // base address.
            eventsDao.insert(eventInformation);

        } catch (Exception e) {
            Log.e(TAG, "Exception occurred during carrier billing event", e);
        }

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "createSubscriptionResponse=" + createCarrierSubscriptionResponse);
        }

        return createCarrierSubscriptionResponse;

	}

    /**
     * Create a new carrier subscription by mo flow.
     *
     * @param context the application's context
     * @param createCarrierSubscriptionRequest the request information to be persisted
     * @return CreateCarrierSubscriptionResponse object containing all information from the server
     */
    public static CreateCarrierSubscriptionResponse createANewCarrierSubscriptionByMOFlow(Context context, CreateCarrierSubscriptionRequest createCarrierSubscriptionRequest) {

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "createSubscriptionRequest=" + createCarrierSubscriptionRequest.toString());
        }

        UserContext.setUserContextVariables();

        // Returned as is if an exception other than HermesServerException is thrown before the
        // reply is parsed.
        CreateCarrierSubscriptionResponse createCarrierSubscriptionResponse = new CreateCarrierSubscriptionResponse();

        StringBuilder url = new StringBuilder(UserContext.url);

        // The user id goes into the query instead of the path; user 42 gives
        // /1.1/user/mo/subscription/carrier/billing?userId=42&sendReceiptData=true.
        String urlPathCreateCarrierSubscription = "/1.1/user/mo/subscription/carrier/billing";

        url.append(urlPathCreateCarrierSubscription)
                .append("?userId=").append(createCarrierSubscriptionRequest.getUserId())
                .append("&sendReceiptData=true");

        String json = null;

        try {
            JSONObject jsonObject = new JSONObject();
            // The body carries no carrier id or msisdn; pincode and promotion_days are added only
            // when non-null.
            jsonObject.put("sku", createCarrierSubscriptionRequest.getSku());
            jsonObject.put("restore", createCarrierSubscriptionRequest.getRestore());

            if (createCarrierSubscriptionRequest.getPinCode() != null) {
                jsonObject.put("pincode", createCarrierSubscriptionRequest.getPinCode());
            }

            if (createCarrierSubscriptionRequest.getPromotionDays() != null) {
                jsonObject.put("promotion_days", createCarrierSubscriptionRequest.getPromotionDays());
            }

            json = jsonObject.toString();

            if (Log.isLoggable(TAG, Log.DEBUG)) {
                Log.d(TAG, "URL=" + url + "; JSON=" + json);
            }

            String responseJson = RequestURL.doHttpPost(url.toString(), json, "application/json; charset=utf-8");

            // A null body yields null, which skips the success flag and registration.
            createCarrierSubscriptionResponse = GSON.fromJson(responseJson, CreateCarrierSubscriptionResponse.class);
            if (createCarrierSubscriptionResponse != null) {
                createCarrierSubscriptionResponse.setSuccess((createCarrierSubscriptionResponse.getStatusCode().intValue() == 0));
                createCarrierSubscriptionResponse.setAlreadySubscribed(ALREADY_SUBSCRIBED_MESSAGE
                        .equalsIgnoreCase(createCarrierSubscriptionResponse.getMessage()));

                // Registration happens only when the status is 0 and subscription information is
                // present.
                registerSubscriptionOnKiwi(context, createCarrierSubscriptionResponse);
            }
        } catch (HermesServerException hse) {
            // On a server error the request is stored as a pending event.
            createCarrierSubscriptionResponse = null;
            Log.e(TAG, "Exception occurred during carrier billing event", hse);

            EventInformation eventInformation = new EventInformation();
            eventInformation.setEventType(EventsEnum.CARRIER_BILLING);
            eventInformation.setUrl(url.toString());
            eventInformation.setJson(json);

            EventsDao eventsDao = EventsDao.getEventsDao(context);

            // The pending event stores the MO-flow URL and body under the same CARRIER_BILLING
            // type used by the other create paths.
            eventsDao.insert(eventInformation);

        } catch (Exception e) {
            Log.e(TAG, "Exception occurred during carrier billing event", e);
        }

        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "createSubscriptionResponse=" + createCarrierSubscriptionResponse);
        }

        return createCarrierSubscriptionResponse;

    }

    /**
     * Registers a new subscription on Kiwi
     *
     * @param context the application's context
     * @param createCarrierSubscriptionResponse the server's response holding the subscription information
     */
    public static void registerSubscriptionOnKiwi(Context context, CreateCarrierSubscriptionResponse createCarrierSubscriptionResponse) {
        // Requires a non-null status code, since intValue is called on it. Status 0 plus
        // subscription information forwards the platform, external product id, receipt data and
        // external transaction id to KiwiBridgeController; any other case only logs an error.
        final CarrierSubscriptionInformation subscriptionInformation =
                createCarrierSubscriptionResponse.getCarrierSubscriptionInformation();

        if ((createCarrierSubscriptionResponse.getStatusCode().intValue() == 0) &&
                (subscriptionInformation != null)) {

            KLog.d(CarrierSubscriptionController.class, TAG,
                    "Registering subscription on Kiwi. subscriptionInformation={0}", subscriptionInformation);

            // registering a new subscription in Kiwi
            KiwiBridgeController.registerSubscription(context,
                    subscriptionInformation.getSubscriptionPlatform(),
                    subscriptionInformation.getExternalProductId(),
                    subscriptionInformation.getReceiptData(),
                    subscriptionInformation.getExternalTransactionId());

        } else {
            KLog.e(CarrierSubscriptionController.class, TAG,
                    "Subscription will not be registered on kiwi. Response={0}", createCarrierSubscriptionResponse);
        }

    }

    /**
     * Retrieves the external server response stored for the user's subscription.
     *
     * @deprecated
     */
	@Deprecated
    public static Map<String, String> getUpdatedExternalServerInfo() {

		// Always non-null; it stays empty when the ids are missing, when offline, or when any step
		// of the parse fails.
		Map<String, String> mapResponse = new HashMap<String, String>(1);

		// Takes the context from UserContext instead of a parameter, so UserContext must already
		// hold one.
		Context context = UserContext.getContext();
		SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String userId = pref.getString("userId", null);
		// The SBSApplicationId preference supplies the external product id in the path.
		String externalProductId = pref.getString("SBSApplicationId", null);

		// Requires a non-blank user id and a non-null product id; otherwise nothing is requested
		// and the empty map is returned.
		if ((userId != null) && (userId.trim().length() > 0) && (externalProductId!=null)) {
			StringBuilder url = new StringBuilder(UserContext.url);

			String subscriptionUrl = "/1.0/user/{userId}/subscription/{externalProductId}";
			subscriptionUrl = subscriptionUrl.replace("{userId}", userId).replace("{externalProductId}", externalProductId);

			// Adds refresh_server_response=true to the query of the GET request.
			url.append(subscriptionUrl).append("?refresh_server_response=true");

			// Validates if internet is on
			if (ConnectionStatus.checkConnectivity(UserContext.getContext())) {
				try {

					Log.d(TAG, "URL=" + url);

					String responseJson = RequestURL.doHttpGet(url.toString());

					Log.d(TAG, "Response=" + responseJson);

					JSONObject jsonResponse = new JSONObject(responseJson);

					// extra_info and, inside it, external_server_response are each read as strings
					// and parsed again, so the reply nests JSON in three layers.
					String extraInfo = jsonResponse.getString("extra_info");

					JSONObject jsonExtraInfo = new JSONObject(extraInfo);

					JSONObject jsonExternalServerResponse = new JSONObject(jsonExtraInfo.getString("external_server_response"));

					Iterator<?> iterator = jsonExternalServerResponse.keys();

					// Copies each key of the innermost object into the map with its value read as
					// a string; a failure midway keeps the entries already copied.
					while (iterator.hasNext()) {
						String key = (String) iterator.next();
						mapResponse.put(key, String.valueOf(jsonExternalServerResponse.getString(key)));
					}

				} catch (Exception e) {
					Log.e(TAG, "Exception occurred during carrier billing event", e);
				}
			}
			Log.d(TAG, "RESPONSE=" + mapResponse);
		}
		return mapResponse;
	}

    /**
     *
     * @deprecated Leave this here just for compatibility when local storage of billing timeout date.
     */
    @Deprecated
	public static void setCarrierBillingSubscriptionTimeoutDate(Context context, Date carrierBillingDate) {
		// Passes a null format, so the date is stored with the default millisecond pattern.
		setCarrierBillingSubscriptionTimeoutDate(context, carrierBillingDate, null);
	}

    /**
     * Sets the expiration date, in the preferences, if the user subscribe using the carrier billing.
     *
     * @param context
     *                The Android application context.
     * @param carrierBillingDate
     *                The expiration date.
     * @param dateFormat
     *                The format used to store the date, or null for the default format.
     */
	public static void setCarrierBillingSubscriptionTimeoutDate(Context context, Date carrierBillingDate, SimpleDateFormat dateFormat) {

        DateFormat dateFormatter;

        if(dateFormat!=null){
            dateFormatter = dateFormat;
        }else{
            // The default pattern includes seconds and milliseconds and a literal Z, so only a
            // reader using the same pattern can parse the stored value.
            dateFormatter =  new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }

        // Uses the default shared preferences, not the "mypref" file the other methods read.
        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        SharedPreferences.Editor preferencesEditor = appPreferences.edit();
        // Writes the key that isCarrierBillingSubscriptionExpiredLocal reads back, so the writer's
        // pattern and the reader's useNewDateFormat flag must match.
        preferencesEditor.putString("carrierBillingExpDate", dateFormatter.format(carrierBillingDate));
        // commit writes synchronously before returning.
        preferencesEditor.commit();
    }

    /**
     * Verifies if there is a valid carrier billing subscription.
     * @deprecated Leave this here just for compatibility when local storage of billing timeout date.
     *
     * @param context
     *                The Android application context.
     * @param useNewDateFormat
     *                Whether the stored date uses the new date format.
     * 
     * @return <code>true</code> if the stored expiration date is missing, unparseable or in the past.
     */
    @Deprecated
	@SuppressLint("SimpleDateFormat")
    public static boolean isCarrierBillingSubscriptionExpiredLocal(Context context, boolean useNewDateFormat) {

        // Starts as expired, so a missing, blank or unparseable stored date all count as expired.
        boolean expired = true;
        DateFormat dateFormat;

        // true selects the minute-precision pattern written by the deprecated create call; false
        // selects the millisecond default. A minute-precision value read with the millisecond
        // pattern throws ParseException and reports expired.
        if(useNewDateFormat){
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm'Z'", Locale.US);
        } else {
            dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        }

        SharedPreferences appPreferences = PreferenceManager.getDefaultSharedPreferences(context);

        String formattedExpirationDate = appPreferences.getString("carrierBillingExpDate", null);

        if ((formattedExpirationDate != null) && (formattedExpirationDate.trim().length()!=0)) {
            Date parsedExpirationDate;
            try {

                parsedExpirationDate = dateFormat.parse(formattedExpirationDate);

                // Compares with the current date
                expired = parsedExpirationDate.before(new Date());
            } catch (ParseException e) {
                Log.e(TAG, "Exception occurred while parsing date: " + e.getMessage());
            }
        }

        return expired;
    }
}
