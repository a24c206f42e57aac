/*
 * Routes each IHermesSDK call to a static controller or to the billing controller that
 * BillingIabHelperController returns. init loads Config first, then builds a UserContext and hands
 * an InitObject to a new InitFlowController. feedback, validateKey and trackEvent are queued on
 * one shared single-thread executor, so they run in the order submitted and never overlap. The
 * remaining methods run on the caller's thread, so the network-bound ones block whoever calls
 * them.
 */
package com.drabeza.hermes.sdk.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.InitObject;
import com.drabeza.hermes.sdk.bean.UserObject;
import com.drabeza.hermes.sdk.bean.request.ValidateKeyRequest;
import com.drabeza.hermes.sdk.bean.response.FeedbackResponse;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.bean.response.UpdatePostResponse;
import com.drabeza.hermes.sdk.bean.response.ValidateKeyResponse;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.hermes.sdk.impl.controller.ActivityController;
import com.drabeza.hermes.sdk.impl.controller.BillingIabHelperController;
import com.drabeza.hermes.sdk.impl.controller.FeedbackController;
import com.drabeza.hermes.sdk.impl.controller.GooglePlaySubscriptionController;
import com.drabeza.hermes.sdk.impl.controller.InitFlowController;
import com.drabeza.hermes.sdk.impl.controller.KeyController;
import com.drabeza.hermes.sdk.impl.controller.PromocodeController;
import com.drabeza.hermes.sdk.impl.controller.ScenarioController;
import com.drabeza.hermes.sdk.impl.controller.TrackEventController;
import com.drabeza.hermes.sdk.impl.controller.UserController;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.hermes.sdk.listener.InstallEventListener;
import com.mobileapptracker.MobileAppTracker;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * HermesSDK over its controllers. The calls the app makes from the UI thread whose controllers
 * wait on the network (feedback, validateKey, trackEvent) run one at a time on a background
 * thread; their EventListener is answered on the main thread.
 */
public class HermesSDKImpl implements IHermesSDK {

	/**
	 * One worker thread for every queued call, so a slow feedback holds back a later trackEvent or
	 * validateKey until it ends.
	 */
	private final Executor executor = Executors.newSingleThreadExecutor();

	@Override
	public void init(Context context, Properties properties, String applicationId, String senderId, boolean sandbox,
			String userFacebookId, ScenarioV2 fallbackScenario, Map<String, String> userDetails,
			InstallEventListener installListener, boolean useGooglePlayCampaign, String playLicenseKey) {
		Config.init(context, properties, false);
		UserContext userContext = new UserContext(context, applicationId, senderId, sandbox);
		// The InitObject takes the application context, not the caller's, so the flow it starts
		// does not keep an Activity alive; UserContext still gets the context as passed.
		new InitFlowController().init(new InitObject(context.getApplicationContext(), sandbox, userFacebookId,
				fallbackScenario, userDetails, installListener, useGooglePlayCampaign, playLicenseKey), userContext);
	}

	@Override
	public void startSession(Activity activity) {
		ActivityController.startSession(activity);
	}

	@Override
	public String validatePromocode(String promocode, String userId) {
		return PromocodeController.validatePromocode(promocode, userId);
	}

	@Override
	public void validateKey(final String sku, final String key, final EventListener listener) {
		// Runs on the executor; the catch turns any Exception into a false result, so answer is
		// still reached.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Stays false unless a response with status code 0 arrives, so an exception
				// anywhere before that reports an error.
				boolean success = false;
				try {
					// The receiver may run in a process where init did not, so the url comes from
					// the preferences.
					UserContext.setUserContextVariables();
					// Reads the user id an earlier install stored; if none is stored, the request
					// goes out with a null user id.
					String userId = UserContext.getContext().getSharedPreferences(Config.SHARED_PREFERENCES_AD_DRABEZA,
							Context.MODE_PRIVATE).getString(Config.SHARED_PREFERENCES_USER_ID, null);
					ValidateKeyResponse response = KeyController.validateKey(new ValidateKeyRequest(sku, key, userId));
					// A null response counts as failure, and only status code 0 counts as success.
					success = response != null && response.getStatusCode() == 0;
				} catch (Exception e) {
					Log.e("Hermes", "Exception occurred while validating key: " + e.getMessage());
				}
				answer(listener, success);
			}
		});
	}

	@Override
	public void feedback(final Context context, final int like, final int recommend, final String email,
			final String comment, final String extraInfo, final EventListener listener) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Builds a new UserContext around the given context for each call; a null response
				// or isSuccess false ends in handleError.
				FeedbackResponse response = FeedbackController.feedback(new UserContext(context), like, recommend,
						email, comment, extraInfo);
				answer(listener, response != null && response.isSuccess());
			}
		});
	}

	@Override
	public void trackEvent(final Context context, final String eventData) {
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Takes no listener, so the outcome of the custom event is never reported back.
				TrackEventController.trackEvent(context, eventData);
			}
		});
	}

	@Override
	public ScenarioV2 getScenarioV2(Context context) {
		return ScenarioController.getScenarioV2(context);
	}

	@Override
	public UpdatePostResponse updateScenario(Context context, int scenarioId) {
		return ScenarioController.updateScenario(context, scenarioId);
	}

	@Override
	public UserObject getUser(Context context) {
		return UserController.getUser();
	}

	@Override
	public void billingStartSetup(Context context, String base64PublicKey,
			IabHelper.OnIabSetupFinishedListener listener) {
		// Each billing call fetches the controller from BillingIabHelperController anew, so setup,
		// purchase, inventory and activity-result handling all go through whatever instance it
		// returns.
		BillingIabHelperController.getBillingController().startSetup(context, base64PublicKey, listener);
	}

	@Override
	public void billingEnableDebugLogging(boolean enable, String tag) {
		BillingIabHelperController.getBillingController().enableDebugLogging(enable, tag);
	}

	@Override
	public boolean isSubscriptionsSupported() {
		return BillingIabHelperController.getBillingController().isSubscriptionsSupported();
	}

	@Override
	public void billingLaunchPurchaseFlow(Activity activity, String sku, int requestCode,
			IabHelper.OnIabPurchaseFinishedListener listener, String payload, MobileAppTracker mobileAppTracker) {
		BillingIabHelperController.getBillingController().launchSubscriptionPurchaseFlow(activity, sku, requestCode,
				listener, payload, mobileAppTracker);
	}

	@Override
	public void billingQueryInventoryAsync(IabHelper.QueryInventoryFinishedListener listener) {
		BillingIabHelperController.getBillingController().queryInventoryAsync(listener);
	}

	@Override
	public boolean billingHandleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
		// Returns the controller's answer for this activity result and passes the context through
		// to it.
		return BillingIabHelperController.getBillingController().handleActivityResult(context, requestCode,
				resultCode, data);
	}

	@Override
	public boolean isGooglePlaySubscriptionExpiredLocal(Context context) {
		return GooglePlaySubscriptionController.isGooglePlaySubscriptionExpiredLocal(context);
	}

	@Override
	public SubscriptionResponse getGooglePlaySubscriptionHermes(Context context) {
		return GooglePlaySubscriptionController.getGooglePlaySubscriptionHermes(context);
	}

	@Override
	public boolean isGooglePlaySubscriptionExpiredStore(Context context) throws GooglePlayException {
		return GooglePlaySubscriptionController.isGooglePlaySubscriptionExpiredStore(context);
	}

	/**
	 * A null listener means the caller wants no answer. Otherwise the outcome is posted to the
	 * main looper, so handleSuccess or handleError runs on the UI thread after the background task
	 * has finished; exactly one of the two is called.
	 */
	private void answer(final EventListener listener, final boolean success) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (success) {
					listener.handleSuccess();
				} else {
					listener.handleError();
				}
			}
		});
	}
}
