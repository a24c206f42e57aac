/*
 * Fetches a user's subscription data from the server, using the base url and userId saved in the
 * "mypref" shared preferences. Each request method reads those preferences and returns null at
 * once when the device is offline or no userId is stored. Otherwise it builds a path under
 * /1.0/user/{userId} or /1.1/user/{userId}, sends a GET and parses the JSON with Gson using
 * underscore naming. Two methods also write state through other controllers: the
 * single-subscription lookup records a carrier billing timeout when the SKU matches the stored
 * SBSApplicationId, and the active list is passed to GooglePlaySubscriptionController. Failures
 * are logged, not thrown.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.SubscriptionSequentialIndexResponse;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 
 * The controller that is responsible for the operations related to
 * subscription management.
 *
 */
public class SubscriptionController {
	/**
	 * Retrieve a Subscription object for the indicated subscription SKU. The
	 * sub can be inexistent!
	 * 
	 * @param sku
	 *            The SKU of the subscription.
	 * @return SubResponse Subscription if it exist, or null if it doesn't.
	 */
	public static SubscriptionResponse getSubscription(Context context, String sku) {
		SubscriptionResponse subscriptionResponse = null;
		// The same "mypref" file is read by SyncBufferController, which also writes the last open
		// and update times into it.
		SharedPreferences sp = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		// With no stored url the empty default leaves the path starting at /1.0/user/.
		StringBuilder subscriptionUrl = new StringBuilder(sp.getString("url", ""));

		subscriptionUrl.append("/1.0/user/");

		String userId = sp.getString("userId", null);
		// Offline and missing userId both return null, the same value as a subscription that was
		// not found, so a caller cannot tell these cases apart.
		if (!ConnectionStatus.checkConnectivity(context) || userId == null) {
			return null;
		}
		
		try {
			subscriptionUrl.append(userId).append("/subscription/").append(sku);
			String serverResponseString = RequestURL.doHttpGet(subscriptionUrl.toString());

			if (serverResponseString != null) {
				Gson gson = new GsonBuilder()
						.setFieldNamingPolicy(
								FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
						.setVersion(1.0).create();
				subscriptionResponse = gson.fromJson(serverResponseString, SubscriptionResponse.class);
				
				if (subscriptionResponse != null) {
					try {

						// if this is a carrier billing subscription
						if (sku.equals(sp.getString("SBSApplicationId", null))) {
							// set its timeout
							CarrierSubscriptionController.setCarrierBillingSubscriptionTimeoutDate(context, subscriptionResponse.getExpirationDate());
						}
					} catch (Exception e) {
						Log.e("Hermes", "Exception occurred while parsing date: " + e.getMessage());
					}
				}
			}
		} catch (Exception e) {
			// A failed request or parse ends here, and null is returned because the response was
			// never assigned.
			Log.i("Hermes", "Subscription for sku " + sku + " not found.");
		}
		return subscriptionResponse;
	}


	/**
	 * Retrieve all the app Subscription from a user.
	 * 
	 * @return SubResponse Subscription if exist, or null if it doesn't.
	 */
	public static List<SubscriptionResponse> getAllSubscriptions(Context context) {
		List<SubscriptionResponse> allSubscriptionsResponse = null;
		SharedPreferences sp = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		StringBuilder allSubscriptionsUrl = new StringBuilder(sp.getString("url", ""));

		allSubscriptionsUrl.append("/1.0/user/");

		String userId = sp.getString("userId", null);
		if (!ConnectionStatus.checkConnectivity(context) || userId == null) {
			return null;
		}
		
		try {
			allSubscriptionsUrl.append(userId).append("/subscriptions").append("?customizedReceiptData=true");
			String serverResponseString = RequestURL.doHttpGet(allSubscriptionsUrl.toString());

			if (serverResponseString != null) {
				Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).setVersion(1.0).create();
			    // A TypeToken is needed because erasure leaves no
			    // List<SubscriptionResponse>.class. It lets Gson build SubscriptionResponse
			    // elements for the list.
			    Type subTypeList = new TypeToken<List<SubscriptionResponse>>() {}.getType();
			    allSubscriptionsResponse = gson.fromJson(serverResponseString, subTypeList);
			}
		} catch (Exception e) {
			Log.i("Hermes", "Subscriptions not found.");
		}
		return allSubscriptionsResponse;
	}
	
	
	/**
	 * Retrieve all the app Subscription from a user that are
	 * active (on the backend)
	 * 
	 * @return List<String> the list of all active subscriptions.
	 */
	public static List<String> getAllActiveSubscriptions(Context context) {
		List<String> activeSubscriptionList = null;
		
		try {
			// The list exists before anything can fail, so this method never returns null. Being
			// offline, having no userId or a failed fetch all give an empty list.
			activeSubscriptionList = new ArrayList<String>(2);
			List<SubscriptionResponse> allSubscriptionsResponse = SubscriptionController.getAllSubscriptions(context);
			// The local store is updated only when the fetch returned a list. A server list with
			// no active entries is passed on as an empty list.
			if (allSubscriptionsResponse != null) {
				if (allSubscriptionsResponse.size() > 0) {
					for (SubscriptionResponse subscription : allSubscriptionsResponse) {
						// The external product id of each active entry is collected in server
						// order, and duplicates are kept.
						if (subscription.isActive()) {
							activeSubscriptionList.add(subscription.getExternalProductId());
						}
					}
				}
				
				// save the list of all active Google play
				GooglePlaySubscriptionController.setAllGooglePlayLocalActiveSubscriptions(context, activeSubscriptionList);
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while getting all active subscriptions: " + e.getMessage());
		}
		
		return activeSubscriptionList;
	}
	
	
	/**
	 * Retrieve the SubscriptionSequentialIndex object 
	 */
	public static SubscriptionSequentialIndexResponse getSubscriptionSequentialIndex(Context context, String msisdn, Long carrierId, Long entryPointId, String subscriptionId) {
		SharedPreferences sp = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		StringBuilder subscriptionSequentialIndexUrl = new StringBuilder(sp.getString("url", ""));
		// This endpoint is under /1.1, while the other methods use /1.0.
		subscriptionSequentialIndexUrl.append("/1.1/user/");
		
		SubscriptionSequentialIndexResponse subscriptionSequentialIndexResponse = null;
		String userId = sp.getString("userId", null);
		if (!ConnectionStatus.checkConnectivity(context) || userId == null) {
			return null;
		}
		
		try {
			subscriptionSequentialIndexUrl.append(userId).append("/subscription/carrier/sequentialIndex");
			subscriptionSequentialIndexUrl.append('?');
			String msisdnEncoded = URLEncoder.encode(msisdn, "UTF-8");
			// String.valueOf on a null Long gives the text "null", so a missing carrierId or
			// entryPointId is sent as that word. A null msisdn or subscriptionId makes encode
			// throw, which leads to the catch and a null return.
			String carrierIdEncoded = URLEncoder.encode(String.valueOf(carrierId), "UTF-8");
			String entryPointIdEncoded = URLEncoder.encode(String.valueOf(entryPointId), "UTF-8");
			String subscriptionIdEncoded = URLEncoder.encode(subscriptionId, "UTF-8");
			// entryPointId is sent as referenceId and subscriptionId as sku.
			subscriptionSequentialIndexUrl.append("msisdn=").append(msisdnEncoded)
					.append("&carrierId=").append(carrierIdEncoded).append("&referenceId=")
					.append(entryPointIdEncoded).append("&sku=").append(subscriptionIdEncoded);
			
			String serverResponseString = RequestURL.doHttpGet(subscriptionSequentialIndexUrl.toString());

			if (serverResponseString != null) {
				Gson gson = new GsonBuilder()
						.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
						.setVersion(1.0).create();
				subscriptionSequentialIndexResponse = gson.fromJson(serverResponseString, SubscriptionSequentialIndexResponse.class);
			}
		} catch (Exception e) {
			Log.i("Hermes", "Sequential index for sku " + subscriptionId + " not found.");
		} 

		return subscriptionSequentialIndexResponse;
		
	}
	
	
	
	
}
