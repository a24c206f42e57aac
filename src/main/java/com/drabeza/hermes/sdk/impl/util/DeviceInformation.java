/*
 * Gathers device, app and user facts into one MID. getData reads each source on its own and
 * catches that source's failure, so a missing permission or service leaves just that value null
 * instead of failing the whole call. odin1 turns the Android id into a hex SHA-1 digest, which is
 * passed along with the raw id.
 */
package com.drabeza.hermes.sdk.impl.util;

import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebSettings;

import com.drabeza.hermes.sdk.bean.MID;

import java.security.MessageDigest;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * Reads what the MID says about the device and the app. A value the device does not give (or
 * does not allow the app to read) stays null.
 */
public class DeviceInformation {

	public MID getData(Context context, boolean sandbox, Map<String, String> userDetails) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		String appVersion = null;
		try {
			appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			Log.e("Hermes", "No app version: " + e.getMessage());
		}
		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = null;
		String msisdn = null;
		String carrier = null;
		// TelephonyManager can be absent, which leaves the carrier, IMEI and number all null.
		if (telephony != null) {
			carrier = telephony.getNetworkOperatorName();
			// The IMEI and number share one try, so if the IMEI read throws, for example
			// SecurityException without phone permission, the number stays null too.
			try {
				imei = telephony.getDeviceId();
				msisdn = telephony.getLine1Number();
			} catch (Exception e) {
				Log.d("Hermes", "Phone identity not readable: " + e.getMessage());
			}
		}
		String userAgent = null;
		try {
			// This call can throw where no WebView is available, and the user agent then stays
			// null.
			userAgent = WebSettings.getDefaultUserAgent(context);
		} catch (Exception e) {
			Log.d("Hermes", "No web view user agent: " + e.getMessage());
		}
		NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Boolean receivePush = notifications == null ? null : notifications.areNotificationsEnabled();

		// The arguments are positional and must follow the MID constructor's order.
		return new MID(androidId, appVersion, Locale.getDefault().getCountry(), imei, sandbox,
				Locale.getDefault().getLanguage(), Build.MODEL, Config.VERSION, "Android", Build.VERSION.RELEASE,
				TimeZone.getDefault().getID(), Build.MANUFACTURER, userAgent, odin1(androidId), msisdn, carrier,
				receivePush, userDetails);
	}

	/**
	 * The app's version code, or 0 when the package manager does not know it.
	 */
	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * ODIN-1: the SHA-1 of the Android id, in lower-case hex.
	 */
	private static String odin1(String androidId) {
		if (androidId == null) {
			return null;
		}
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("SHA-1").digest(androidId.getBytes("UTF-8"))) {
				// Each byte becomes two hex digits with a leading zero kept: 10 gives 0a and -1
				// gives ff, so the 20-byte digest yields 40 characters.
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (Exception e) {
			return null;
		}
	}
}
