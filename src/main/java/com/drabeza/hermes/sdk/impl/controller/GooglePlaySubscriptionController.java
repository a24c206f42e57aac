/*
 * Records a Google Play purchase on the device, reports it to the Hermes server, and answers
 * whether the subscription is still active. That answer can come from the locally stored
 * expiration date, from Hermes or from the store's inventory. googlePlayBilling writes the product
 * id and token to the shared preferences first, so the later lookups find that product even when
 * the report is never sent. A successful report stores the expiration date that
 * isGooglePlaySubscriptionExpiredLocal compares with the current time. Every date is written and
 * read through dateFormat, so the stored text and the server's date must both follow that one
 * pattern.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.billing.Inventory;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.response.BillingPostResponse;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.hermes.sdk.exceptions.HermesServerException;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;
import com.drabeza.hermes.sdk.impl.dao.EventsDao;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The user's Google Play subscription: reports a purchase to Hermes and keeps, in the "mypref"
 * preferences, its product id, token and expiration date.
 */
public class GooglePlaySubscriptionController {

	/**
	 * Reports a purchase to Hermes, which answers with the subscription's expiration date. A server
	 * failure queues the report for the sync buffer.
	 */
	public static void googlePlayBilling(Context context, String sku, String token, String currency, String price) {
		SharedPreferences preferences = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
		// Committed before the user id check, so the product id and token are kept even when
		// nothing can be sent yet.
		preferences.edit().putString(Config.SHARED_PREFERENCES_GOOGLE_PLAY_ID, sku)
				.putString(Config.SHARED_PREFERENCES_GOOGLE_PLAY_TOKEN, token).commit();
		String userId = preferences.getString(Config.SHARED_PREFERENCES_USER_ID, null);
		// With no user id the request URL cannot be built, so the purchase is neither sent nor
		// queued for later.
		if (userId == null) {
			return;
		}
		String url = preferences.getString(Config.SHARED_PREFERENCES_URL, "") + Config.URL_HERMES_API + userId
				+ Config.URL_HERMES_GOOGLE_PLAY;
		// Declared outside the try so the HermesServerException handler can queue the same body
		// that was posted.
		String json = null;
		try {
			json = new JSONObject().put("sku", sku).put("token", token).put("currency", currency)
					.put("price", price).toString();
			String response = RequestURL.doHttpPost(url, json, "application/json; charset=utf-8");
			// Maps snake_case keys to camelCase fields, so a key such as status_code fills the
			// field behind getStatusCode; setVersion(1.0) makes Gson skip fields marked @Since
			// with a higher version.
			Gson gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
					.setVersion(1.0).create();
			BillingPostResponse billingPostResponse = gson.fromJson(response, BillingPostResponse.class);
			// RequestURL returns null for a non-2xx answer and Gson turns a null string into a
			// null object, so the null check covers that case; only status code 0 stores a date,
			// and any other code leaves the stored one unchanged.
			if (billingPostResponse != null && billingPostResponse.getStatusCode() != null
					&& billingPostResponse.getStatusCode() == 0) {
				// An expiration date that does not match the pattern throws ParseException here,
				// which the last handler only logs.
				setGooglePlayBillingSubscriptionTimeoutDate(context,
						dateFormat().parse(billingPostResponse.getExpirationDate()));
			}
		} catch (HermesServerException e) {
			// Only an unreachable server or a 5xx answer queues the event, keeping the URL and
			// body so the replay needs no recomputation.
			Log.e("Hermes", "Exception occurred during google play billing event: " + e.getMessage());
			EventInformation eventInformation = new EventInformation();
			eventInformation.setEventType(EventsEnum.GOOGLE_PLAY_BILLING);
			eventInformation.setUrl(url);
			eventInformation.setJson(json);
			EventsDao.getEventsDao(context).insert(eventInformation);
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred during google play billing event: " + e.getMessage());
		}
	}

	public static void setAllGooglePlayLocalActiveSubscriptions(Context context, List<String> skus) {
		ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context,
				Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
		complexPreferences.putObject(Config.COMPLEX_PREFERENCES_GOOGLE_PLAY_ACTIVE_SUBSCRIPTIONS, skus);
		complexPreferences.commit();
	}

	public static void setGooglePlayBillingSubscriptionTimeoutDate(Context context, Date timeoutDate) {
		context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE).edit()
				.putString(Config.SHARED_PREFERENCES_GOOGLE_BILLING_EXPIRATION_DATE, dateFormat().format(timeoutDate))
				.commit();
	}

	/**
	 * True unless a stored expiration date lies ahead.
	 */
	public static boolean isGooglePlaySubscriptionExpiredLocal(Context context) {
		String expirationDate = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE)
				.getString(Config.SHARED_PREFERENCES_GOOGLE_BILLING_EXPIRATION_DATE, null);
		try {
			// Stored text that cannot be parsed also counts as expired, through the handler below.
			return expirationDate == null || dateFormat().parse(expirationDate).before(new Date());
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while parsing date: " + e.getMessage());
			return true;
		}
	}

	/**
	 * The stored product's subscription as Hermes knows it, or null.
	 */
	public static SubscriptionResponse getGooglePlaySubscriptionHermes(Context context) {
		String sku = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE)
				.getString(Config.SHARED_PREFERENCES_GOOGLE_PLAY_ID, null);
		return sku == null ? null : SubscriptionController.getSubscription(context, sku);
	}

	/**
	 * Asks Google Play whether the stored product is still owned; throws when billing is not set up
	 * or the store cannot be asked.
	 */
	public static boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException {
		String sku = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE)
				.getString(Config.SHARED_PREFERENCES_GOOGLE_PLAY_ID, null);
		if (sku == null) {
			return true;
		}
		// Asks the store only about the stored product; a null inventory means the store could not
		// be queried, and that is reported by exception rather than as expired.
		Inventory inventory = BillingIabHelperController.getBillingController().queryInventory(Collections.singletonList(sku));
		if (inventory == null) {
			throw new GooglePlayException();
		}
		return !inventory.hasPurchase(sku);
	}

	/**
	 * Builds a new formatter per call because SimpleDateFormat is not safe to share between
	 * threads; Locale.US keeps the text independent of the device's locale.
	 */
	private static SimpleDateFormat dateFormat() {
		return new SimpleDateFormat(Config.GOOGLE_BILLING_DATE_FORMAT, Locale.US);
	}
}
