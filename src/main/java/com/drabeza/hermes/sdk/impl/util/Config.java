/*
 * Holds the SDK's shared constants: log tags, relative API paths with {userId} and similar
 * placeholders, endpoint bases, preference file and key names, resource names, a date pattern and
 * millisecond spans. Two fields change at run time, the production base and the notification icon,
 * and init sets both; it also copies the optional FACEBOOK_APP_ID and SBS_APPLICATION_ID string
 * resources into the mypref preferences. Code reading those two fields before init sees their
 * initial values.
 */
package com.drabeza.hermes.sdk.impl.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Properties;

public class Config {
	
	/* General Hermes */
	public static final String HERMES_TAG = "Hermes";
	
	public static final String SDK_TAG = "test-app-adserver";
	
	public static final String VERSION = "3.0.35";
	
	/**
	 * User endpoint prefixes ending in a slash so an id can follow; the V2 one is the base for the
	 * inbox and newer carrier paths below.
	 */
	public static final String URL_HERMES_API = "/1.0/user/";
	
	public static final String URL_HERMES_API_V2 = "/1.1/user/";
	
	/**
	 * Same prefixes without the trailing slash, for requests addressed to the user collection
	 * itself.
	 */
	public static final String URL_HERMES_INSTALL = "/1.0/user";
	public static final String URL_HERMES_INSTALL_V2 = "/1.1/user";
	
	public static final String URL_HERMES_GET_SUBSCRIPTION = "/subscription/";
	
	public static final String URL_HERMES_GET_ALL_SUBSCRIPTIONS = "/subscriptions";
	
	public static final String URL_HERMES_CARRIER_BILLING = "/subscription/carrier";
	
	/**
	 * Built by appending to the carrier billing path, so changing that constant also moves this
	 * one.
	 */
	public static final String URL_HERMES_GET_SUBSCRIPTION_SEQUENTIAL_INDEX = 
			URL_HERMES_CARRIER_BILLING + "/sequentialIndex";
	
	public static final String URL_HERMES_GOOGLE_PLAY = "/subscription/google";

	public static final String URL_HERMES_BILLING_OLD = "/billing?";

	public static final String URL_HERMES_OPEN = "/open?";

	public static final String URL_HERMES_EVENT = "/event?";
		
	public static final String URL_HERMES_CLICK = "/api/click";
	
	public static final String URL_HERMES_BANNER = "/banner?";

	public static final String URL_HERMES_FEEDBACK = "/feedback";
	
	public static final String URL_HERMES_HOMOLOG = "http://homolog.adserver.example:4767/api";

	public static final String URL_HERMES_TELCEL_PROD = "http://telco.shortlink.example/adserver/api";

	/**
	 * Not final: init replaces it with the HTTPS form when useHTTPS is true, so code reading it
	 * before init sees the HTTP value.
	 */
	public static String urlHermesProd = "http://ad.adserver.example/api";

	/**
	 * Preferences file name; MIDDao opens the same file by the literal mypref rather than through
	 * this constant.
	 */
	public static final String SHARED_PREFERENCES_AD_DRABEZA = "mypref";
	public static final String SHARED_PREFERENCES_CARRIER_BILLING_PIN_CODE = "carrierBillingPinCode";
	public static final String SHARED_PREFERENCES_USER_ID = "userId";
	public static final String SHARED_PREFERENCES_APPLICATION_ID = "applicationId";
	public static final String SHARED_PREFERENCES_GCM_REGISTRATION_ID = "gcmRegistrationId";
	public static final String SHARED_PREFERENCES_BACKUP_AGENT_KEY = "backupAgentKey";
	public static final String SHARED_PREFERENCES_APPLICATION_VERSION_CODE = "appVersionCode";
	
	public static final String SHARED_PREFERENCES_SENDER_ID = "senderId";
	
	public static final String SHARED_PREFERENCES_INSTALL = "install";
	public static final String SHARED_PREFERENCES_LAST_UPDATE_TIME =  "lastUpdateDate";
	public static final String SHARED_PREFERENCES_LAST_OPEN_TIME =  "lastOpenDate";
	public static final String SHARED_PREFERENCES_REFERRER = "referrer";
	public static final String SHARED_PREFERENCES_GOOGLE_BILLING_EXPIRATION_DATE = "googlePlayBillingExpDate";
	public static final String SHARED_PREFERENCES_CARRIER_BILLING_EXPIRATION_DATE = "carrierBillingExpDate";
	public static final String SHARED_PREFERENCES_UTM_CAMPAIGN = "utm_campaign";
	public static final String SHARED_PREFERENCES_GOOGLE_PLAY_TOKEN = "googlePlayToken";
	public static final String SHARED_PREFERENCES_GOOGLE_PLAY_ID = "googlePlayProdExtID";
	public static final String SHARED_PREFERENCES_LATEST_INBOX_INSERT_TIME = "latestInboxInsertTime";
	public static final String SHARED_PREFERENCES_FACEBOOK_APP_ID = "facebookAppId";
	public static final String SHARED_PREFERENCES_SBS_APPLICATION_ID = "SBSApplicationId";
	public static final String SHARED_PREFERENCES_URL = "url";
	
	/**
	 * init looks up this name and SBS_APPLICATION_ID among the app's string resources.
	 */
	public static final String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";
		
	public static final String SBS_APPLICATION_ID = "SBS_APPLICATION_ID";
	
	public static final String GOOGLE_CONVERSION_LABEL = "GOOGLE_CONVERSION_LABEL";

	public static final String GOOGLE_CONVERSION_ID = "GOOGLE_CONVERSION_ID";

	public static final String HASOFFER_CONVERSION_ID = "HASOFFER_CONVERSION_ID";

	public static final String HASOFFER_CONVERSION_LABEL_DOWNLOAD = "HASOFFER_CONVERSION_LABEL_DOWNLOAD";

	public static final String HASOFFER_SCREEN_NAME_DOWNLOAD = "HASOFFER_SCREEN_NAME_DOWNLOAD";

	public static final String HASOFFER_CONVERSION_LABEL_SUBSCRIPTION = "HASOFFER_CONVERSION_LABEL_SUBSCRIPTION";

	public static final String HASOFFER_SCREEN_NAME_SUBSCRIPTION = "HASOFFER_SCREEN_NAME_SUBSCRIPTION";

	/**
	 * The T and the Z are quoted, so the Z is literal text rather than a zone field; precision
	 * stops at minutes.
	 */
	public static final String GOOGLE_BILLING_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm'Z'";
	
	public static final String COMPLEX_PREFERENCES_SCENARIO = "scenario";
	
	public static final String COMPLEX_PREFERENCES_SCENARIO_V2 = "scenarioV2";
	
	public static final String COMPLEX_PREFERENCES_GOOGLE_PLAY_ACTIVE_SUBSCRIPTIONS = "googlePlayActiveSubscriptions";
	
	/**
	 * Same key that MIDDao stores the MID object under.
	 */
	public static final String COMPLEX_PREFERENCES_MID = "mid";
	
	public static final String RESOURCES_STRING_TYPE = "string";
	
	public static final String RESOURCES_RAW_TYPE = "raw";
	
	public static final String LANDING_PAGE_URL = "http://lp.shortlink.example/";
	
	public static final String HERMES_URL = "203.0.113.10:4767";
	
	public static final String EXTRA_ATTRIBUTE_USER_ID = "userId";
	
	public static final String ACTION_INSTALL_SUCCESS_SUFFIX = "HERMES_INSTALL_SUCCESS";

	public static final String CANCEL_DELAY_TIME_IN_SECONDS = "cancel_delay_time_in_seconds";
	
	public static final long MILLISECONDS_IN_AN_HOUR = 3600000;
	
	/**
	 * 24 × 3600000 = 86400000 milliseconds.
	 */
	public static final long MILLISECONDS_IN_A_DAY = MILLISECONDS_IN_AN_HOUR * 24;
	
	public static final long MILLISECONDS_IN_A_MINUTE = 60000;

	/**
	 * {userId} matches USER_ID_PLACEHOLDER, so replacing it with 42 turns the list path into
	 * /1.1/user/42/messages.
	 */
	public static final String URL_HERMES_GET_INBOX_MESSAGE = URL_HERMES_API_V2 + "{userId}/messages/{messageId}";
	
	public static final String URL_HERMES_LIST_INBOX = URL_HERMES_API_V2 + "{userId}/messages";

	public static final String URL_HERMES_SYNCHRONIZE_INBOX = URL_HERMES_API_V2 + "{userId}/messages/";

	public static final String USER_ID_PLACEHOLDER = "{userId}";

	/**
	 * Carrier paths are split across prefixes: the _OLD create and send, sync and verify paths use
	 * the 1.0 prefix, the current send-pincode and cancel paths the 1.1 prefix.
	 */
	public static final String PATH_CREATE_CARRIER_SUBSCRIPTION_OLD = URL_HERMES_API  + "{userId}/subscription/carrier/create";

	public static final String PATH_CARRIER_SYNC = URL_HERMES_API  + "{userId}/subscription/carrier/sync";

	public static final String PATH_CARRIER_VERIFY_PINCODE = URL_HERMES_API  + "{userId}/subscription/carrier/verifyPincode";

	public static final String PATH_CARRIER_SEND_PINCODE_OLD = URL_HERMES_API  + "{userId}/subscription/carrier/sendPincode";

	public static final String PATH_CARRIER_SEND_PINCODE = URL_HERMES_API_V2  + "{userId}/subscription/carrier/sendPincode";

	public static final String PATH_CANCEL_CARRIER_SUBSCRIPTION = URL_HERMES_API_V2  + "{userId}/subscription/carrier/cancel";

	public static final String PATH_GEOLOCATION_SERVICE = "/1.0/services/geolocationByIP";

	public static final String PATH_VALIDATE_KEY = "/1.1/services/subscription/validateKey";

	public static final String PATH_FIND_CARRIER_SERVICE = "/1.0/services/findCarrier";

	public static final String PATH_GET_SUBSCRIPTION_BY_EXTERNAL_PRODUCT_ID =
		URL_HERMES_API  + "{userId}/subscription/{externalProductId}";

	public static final String PATH_CREATE_CARRIER_SUBSCRIPTION =
		URL_HERMES_API_V2 + "{userId}/subscription/carrier/billing";

	public static final String PATH_CREATE_CARRIER_SUBSCRIPTION_IN_ONE_CLICK =
		URL_HERMES_API_V2 + "{userId}/subscription/carrier/billingInOneClick";

	/**
	 * Unlike its neighbours this path has no {userId} segment; it has the fixed segment mo
	 * instead.
	 */
	public static final String PATH_CREATE_CARRIER_SUBSCRIPTION_MO_FLOW =
		URL_HERMES_API_V2 + "mo/subscription/carrier/billing";

	public static final String URL_HERMES_PUSH_OPEN = "/push/open?";

	/**
	 * {promocode} is a second placeholder, with no constant defined for it here.
	 */
	public static final String PATH_VALIDATE_PROMOCODE =
		URL_HERMES_API_V2 + "{userId}/promocode/validate/{promocode}";
	
	/**
	 * Zero until init runs with non-null properties; stays zero when properties is null.
	 */
	public static int notificationIcon = 0;
	
	/**
	 * Switches the production base to HTTPS when asked, picks the notification icon from
	 * properties, and copies two optional string resources into the preferences file.
	 */
	public static void init(Context context, Properties properties, boolean useHTTPS) {

		// There is no branch back to HTTP, so after one call with true a later call with false
		// leaves HTTPS in place.
		if(useHTTPS == true){
			Config.urlHermesProd = "https://ad.adserver.example/api";
		}
		
		// Integer.parseInt throws NumberFormatException on a non-numeric NOTIFICATION_ICON, and
		// nothing here catches it, so init stops before the resource lookups.
		if (properties != null) {
			final String notificationIconProp = properties.getProperty("NOTIFICATION_ICON");
			
			//If it's not defined on properties file use default android.R.drawable.ic_dialog_alert
			if (notificationIconProp != null)
				notificationIcon = Integer.parseInt(notificationIconProp);
			else
				notificationIcon = android.R.drawable.ic_dialog_alert;
		}
		
		//Try to find FACEBOOK_APP_ID in the resources.
		final int facebookAppIdResource = context.getResources().getIdentifier(
				Config.FACEBOOK_APP_ID,
				Config.RESOURCES_STRING_TYPE,
				context.getPackageName());
		// getIdentifier returns 0 when no string resource has that name, so this is skipped and
		// any previously stored value is kept.
		if (facebookAppIdResource != 0) {
			String facebookAppId = context.getResources().getString(facebookAppIdResource);
			// A blank or whitespace-only value is not saved; commit writes synchronously.
			if (facebookAppId != null && facebookAppId.trim().length() > 0) {
				//Get the shared preferences
				final SharedPreferences sharedPreferences = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
				//Save the FacebookAppId
				sharedPreferences.edit().putString(Config.SHARED_PREFERENCES_FACEBOOK_APP_ID, facebookAppId).commit();
			}
		}

		//Try to find SBS_APPLICATION_ID in the resources.
		final int SBSApplicationIdResource = context.getResources().getIdentifier(
				Config.SBS_APPLICATION_ID,
				Config.RESOURCES_STRING_TYPE,
				context.getPackageName());
		// Same lookup and save as above, for the SBS application id key.
		if (SBSApplicationIdResource != 0) {
			String SBSApplicationId = context.getResources().getString(SBSApplicationIdResource);
			if (SBSApplicationId != null && SBSApplicationId.trim().length() > 0) {
				//Get the shared preferences
				final SharedPreferences sharedPreferences = context.getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA, Context.MODE_PRIVATE);
				//Save the SBSApplicationId
				sharedPreferences.edit().putString(Config.SHARED_PREFERENCES_SBS_APPLICATION_ID, SBSApplicationId).commit();
			}
		}
	}
	
}
