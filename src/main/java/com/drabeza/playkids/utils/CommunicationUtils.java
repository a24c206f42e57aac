/*
 * Answers whether the device is online: in general through Hermes' ConnectionStatus check, or for
 * one network type by asking the system ConnectivityManager about that type alone.
 */
package com.drabeza.playkids.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;

public class CommunicationUtils {

	/**
	 * Connected through Wi-Fi or the mobile network, as Hermes checks it.
	 */
	public static boolean isConnected(Context context) {
		return ConnectionStatus.checkConnectivity(context);
	}

	public static boolean isConnectedViaWifi(Context context) {
		return isConnectedVia(context, ConnectivityManager.TYPE_WIFI);
	}

	public static boolean isConnectedVia3G(Context context) {
		return isConnectedVia(context, ConnectivityManager.TYPE_MOBILE);
	}

	private static boolean isConnectedVia(Context context, int networkType) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getNetworkInfo gives null for a type the device lacks, such as mobile on a Wi-Fi-only
		// tablet, and that counts as not connected.
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(networkType);
		return networkInfo != null && networkInfo.isConnected();
	}
}
