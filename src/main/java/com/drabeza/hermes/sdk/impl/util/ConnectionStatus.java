package com.drabeza.hermes.sdk.impl.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Provides methods to check the connection status of the device
 */
public class ConnectionStatus {

	/**
	 * Checks if the device is connected on the network via WiFi or mobile
	 * network. If connected it returns true, otherwise, it returns false and a
	 * message is shown in logcat.
	 * 
	 * @param context
	 *            the activity context
	 * @return a boolean with the status of the connection
	 */
	public static Boolean checkConnectivity(Context context) {
		// Stays false unless Wi-Fi or mobile reports connected; both may be true, and each is
		// logged.
		Boolean isConnected = false;

		Log.d(Config.HERMES_TAG, "Checking connectivity");

		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			// Only Wi-Fi and mobile network types are checked, so other network types count as
			// offline.
			NetworkInfo networkInfoWifi = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			NetworkInfo networkInfoMobile = connectivityManager
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

			if (networkInfoWifi != null && networkInfoWifi.isConnected()) {
				Log.d(Config.HERMES_TAG, "Wifi Connection found");
				isConnected = true;
			}
			if (networkInfoMobile != null && networkInfoMobile.isConnected()) {
				Log.d(Config.HERMES_TAG, "Mobile Connection found");
				isConnected = true;
			}
		} catch (Exception ex) {
			/*
			 * If the connectivity status cannot be checked, the Hermes flow
			 * continues and assumes that the device has connectivity.
			 */
			Log.e(Config.HERMES_TAG,
					"Exception occurred while checking connectivity. "
							+ "Assuming that is connected. "
							+ "message: " + ex.getMessage());
			// A failed check is treated as connected so that the caller still tries the network
			// call.
			isConnected = true;
		}

		if (!isConnected) {
			Log.d(Config.HERMES_TAG, "No connection found - working offline");
		}
		return isConnected;
	}
}
