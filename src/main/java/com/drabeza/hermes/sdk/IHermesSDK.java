package com.drabeza.hermes.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.listener.InstallEventListener;
import com.mobileapptracker.MobileAppTracker;

import java.util.Map;
import java.util.Properties;

/**
 * HermesSDK as the app sees it; get it from HermesSDKFactory.
 */
public interface IHermesSDK {

	/**
	 * Sets the SDK up and, on a background thread, installs the user (or updates it), then replays
	 * queued events and synchronizes the inbox. The listener hears how the install ends.
	 */
	void init(Context context, Properties properties, String applicationId, String senderId, boolean sandbox,
			String userFacebookId, ScenarioV2 fallbackScenario, Map<String, String> userDetails,
			InstallEventListener installListener, boolean useGooglePlayCampaign, String playLicenseKey);

	/**
	 * Billing and subscription calls below run on the caller's thread; only feedback, validateKey
	 * and trackEvent are moved off it.
	 */
	void startSession(Activity activity);

	/**
	 * Blocks on the network; the server's answer as it came, or null.
	 */
	String validatePromocode(String promocode, String userId);

	/**
	 * Returns at once; the key is checked on a background thread and the listener, if not null,
	 * hears the outcome on the main thread.
	 */
	void validateKey(String sku, String key, EventListener listener);

	/**
	 * Returns at once; the feedback is sent on a background thread and the listener, if not null,
	 * is answered on the main thread.
	 */
	void feedback(Context context, int like, int recommend, String email, String comment, String extraInfo,
			EventListener listener);

	/**
	 * Returns at once; the event is sent on a background thread, after any feedback or key check
	 * called earlier.
	 */
	void trackEvent(Context context, String eventData);

	ScenarioV2 getScenarioV2(Context context);

	/**
	 * Blocks on the network.
	 */
	UpdatePostResponse updateScenario(Context context, int scenarioId);

	/**
	 * Blocks on the network.
	 */
	UserObject getUser(Context context);

	void billingStartSetup(Context context, String base64PublicKey, IabHelper.OnIabSetupFinishedListener listener);

	void billingEnableDebugLogging(boolean enable, String tag);

	boolean isSubscriptionsSupported();

	void billingLaunchPurchaseFlow(Activity activity, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String payload, MobileAppTracker mobileAppTracker);

	void billingQueryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener);

	boolean billingHandleActivityResult(Context context, int requestCode, int resultCode, Intent data);

	boolean isGooglePlaySubscriptionExpiredLocal(Context context);

	/**
	 * Blocks on the network.
	 */
	SubscriptionResponse getGooglePlaySubscriptionHermes(Context context);

	/**
	 * Blocks on Google Play.
	 */
	boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException;
}
