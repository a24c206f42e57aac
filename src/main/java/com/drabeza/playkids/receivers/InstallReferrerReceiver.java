package com.drabeza.playkids.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.playkids.R;
import com.drabeza.playkids.UnityPlayerActivity;
import com.drabeza.playkids.utils.LogUtils;

import java.net.URLDecoder;

import org.apache.commons.lang3.StringUtils;

/**
 * Sends the raw referrer as a GET request, then validates its key now or stores it until a user id
 * exists.
 */
public class InstallReferrerReceiver extends BroadcastReceiver {

	public static final String INSTALL_REFERRER_KEY = "INSTALL_REFERRER_KEY";
	private Context context;

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtils.d(context, "[InstallReferrerReceiver - onReceive] - Start");
		// Kept for callExternalReferrerURL, which builds its request queue from it; each broadcast
		// overwrites it.
		this.context = context;
		try {
			// A null action throws inside the try and is only logged.
			if (intent != null && intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
				String rawReferrer = intent.getStringExtra("referrer");
				if (rawReferrer != null) {
					// isExternalReferrer always returns true, so every referrer is requested
					// before the key is extracted.
					if (isExternalReferrer(rawReferrer)) {
						LogUtils.d(context, "[InstallReferrerReceiver - calling URL] -" + rawReferrer);
						callExternalReferrerURL(parseExternalReferrer(rawReferrer));
					}
					// Decoded first: "key=ABC%3D" becomes "key=ABC=", and the split yields "ABC".
					String key = getKey(context, URLDecoder.decode(rawReferrer, "UTF-8"));
					LogUtils.d(context, "[InstallReferrerReceiver - onReceive] - Raw referrer: " + rawReferrer + ", Key: " + key);
					SharedPreferences prefs = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					String userId = prefs.getString("userId", null);
					if (StringUtils.isNotBlank(userId)) {
						LogUtils.d(context, "[InstallReferrerReceiver - onReceive] - User found!");
						if (UserContext.getContext() == null) {
							UserContext.setContext(context);
						}
						validateKey(context, key);
					} else {
						LogUtils.d(context, "[InstallReferrerReceiver - onReceive] - User not found!");
						// The key goes to the "playkids" file, while userId is read from "mypref".
						SharedPreferences.Editor spe = context.getSharedPreferences("playkids", Context.MODE_PRIVATE).edit();
						spe.putString(INSTALL_REFERRER_KEY, key);
						spe.commit();
					}
				} else {
					LogUtils.d(context, "[InstallReferrerReceiver - onReceive] - Raw referrer is null.");
				}
			}
		} catch (Exception e) {
			LogUtils.e(context, "[InstallReferrerReceiver - onReceive] - Error", e);
		}
	}

	/**
	 * Returns the text between the first and second '=', e.g. "a=b=c" gives "b"; null when there
	 * is no '='.
	 */
	private String getKey(Context context, String rawReferrer) {
		String key = null;
		try {
			String[] arr = rawReferrer.split("=");
			key = arr[1];
		} catch (Exception e) {
			LogUtils.e(context, "Error on getKey", e);
		}
		return key;
	}
	
	/**
	 * Success tells Unity the subscription is active; errors are only logged.
	 */
	public static void validateKey(final Context context, final String key) {
		final EventListener validateKeyListener = new EventListener() {

			private static final long serialVersionUID = 6635736919567350036L;

			@Override
			public void handleSuccess() {
				LogUtils.d(context, "[InstallReferrerReceiver - validateKey - handleSuccess]");
				UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "SetSubscribed", "true");
			}

			@Override
			public int handleTry() {
				return 0;
			}

			@Override
			public void handleError() {
				LogUtils.d(context, "[InstallReferrerReceiver - validateKey - handleError]");
			}
		};
		String sku = context.getString(R.string.CARRIER_SKU);
		LogUtils.d(context, "[InstallReferrerReceiver - validateKey] - CARRIER_SKU: " + sku + ", KEY: " + key);
		SharedPreferences.Editor spe = context.getSharedPreferences("playkids", Context.MODE_PRIVATE).edit();
		// The stored key is removed and committed before the SDK call, so it is gone even if
		// validation fails.
		spe.remove(InstallReferrerReceiver.INSTALL_REFERRER_KEY);
		spe.commit();
		HermesSDKFactory.getHermesSDK().validateKey(sku, key, validateKeyListener);
	}

	private boolean isExternalReferrer(String referrer) {
		return true;
	}

	/**
	 * Returns its input unchanged, so the URL is the still-encoded referrer.
	 */
	private String parseExternalReferrer(String referrer) {
		String parseReferrer = referrer;

		return parseReferrer;
	}

	private void callExternalReferrerURL(String url) {

		// The queue's threads serve this one request and stop once it is answered.
		final RequestQueue queue = Volley.newRequestQueue(context);
		StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
			@Override
			public void onResponse(String response) {
				Log.i("InstallReferrerReceiver", "Response: " + response.toString());
				// Every call makes its own queue, stopped on either the response or the error.
				queue.stop();
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				Log.i("InstallReferrerReceiver", "Error: " + error.toString());
				queue.stop();
			}
		});
		Log.i("InstallReferrerReceiver", "Calling: " + url);
		queue.add(stringRequest);
	}
}
