/*
 * Sends one HTTP request to a fixed carrier endpoint on a new thread and only logs the response
 * code. callMsisdnService returns as soon as the thread starts, and nothing comes back to the
 * caller.
 */
package com.drabeza.playkids.mitelcel;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Calls MiTelcel MSISDN service on a background thread.
 */
public class MiTelcelService {
	
	private static final String TAG = "MiTelcelService";
	
	private static final String MSISDN_SERVICE_URL = "http://www.telcel.com/rs/header.php";

	public static void callMsisdnService() {
		Log.d(TAG, "Create async thread.");
		Thread serviceThread = new Thread(new MsisdnService());
		serviceThread.start();
	}
	
	private static class MsisdnService implements Runnable {

		@Override
		public void run() {
			HttpURLConnection urlConnection = null;
			
			try {
				URL serviceUrl = new URL(MSISDN_SERVICE_URL);
				
				Log.d(TAG, "Executing MiTelcel msisdn service request.");
				
				urlConnection = (HttpURLConnection) serviceUrl.openConnection();
				
				// getResponseCode is the call that actually sends the request; openConnection
				// alone does not connect.
				Log.d(TAG, "MiTelcel msisdn service request done. Response code: " + urlConnection.getResponseCode());
			} catch (Exception e) {
				// Errors are only logged, so the caller never learns of a failure.
				Log.e(TAG, "Error requesting MiTelcel msisdn service.", e);
			} finally {
				// Disconnect may throw an exception which we only want to log
				try {
					if (urlConnection != null) { 
						urlConnection.disconnect();
					}
				} catch (Exception e) {
					Log.e(TAG, "Error clossing MiTelcel msisdn service connection.", e);
				}
			}
			
		}
		
	}
	
}
