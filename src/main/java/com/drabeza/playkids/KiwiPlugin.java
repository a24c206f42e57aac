/*
 * Bridges Unity and the Kiwi SDK through one shared instance. initSDK stores the application
 * context, and checkSubscriptions and logEvent then use it. startSession and stopSession use the
 * activity they are given. checkSubscriptions queries the account's subscriptions on its own
 * thread and tells Unity's CarrierIABManager when any subscription is active. logEvent records a
 * custom event.
 */
package com.drabeza.playkids;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.drabeza.kiwi.sdk.account.AccountService;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountResponse;
import com.drabeza.kiwi.sdk.api.model.account.FetchAccountSubscriptionsListener;
import com.drabeza.kiwi.sdk.event.EventManager;
import com.drabeza.kiwi.sdk.session.SessionManager;

import java.util.Map;
import java.util.Set;

/**
 * Bridges the Kiwi SDK: its set-up, the screens' sessions, the user's subscriptions and Unity's
 * events.
 */
public class KiwiPlugin {

	// -------------------------------------------------------------------------
	// Singleton code
	// -------------------------------------------------------------------------

	private static KiwiPlugin instance;

	private KiwiPlugin() {
	}

	public static KiwiPlugin instance() {

		if (instance == null) {
			instance = new KiwiPlugin();
		}

		return instance;
	}

	// -------------------------------------------------------------------------
	// Public fields and methods
	// -------------------------------------------------------------------------

	public UnityPlayerActivity activity;

	/**
	 * Null until initSDK runs, so checkSubscriptions and logEvent depend on initSDK having been
	 * called first.
	 */
	private Context context;

	/**
	 * Must run on the main thread before the other calls.
	 */
	public void initSDK(Context context) {

		// Keeps the application context so that this long-lived singleton does not hold the
		// caller's Activity.
		this.context = context.getApplicationContext();
		KiwiSDK.getInstance(context);
	}

	public void startSession(Activity activity) {

		SessionManager.getInstance(activity).startSession();
	}

	public void stopSession(Activity activity) {

		SessionManager.getInstance(activity).stopSession();
	}

	/**
	 * Asks Kiwi's server for the user's subscriptions on a new thread; Unity is told when one of
	 * them is active.
	 */
	public void checkSubscriptions() {

		// Runs on a new thread so the caller does not wait while the account is fetched.
		new Thread(new Runnable() {

			@Override
			public void run() {

				AccountService.getInstance(context).fetchAccountSubscriptions(new FetchAccountSubscriptionsListener() {

					@Override
					public void onSuccess(Set<Subscription> accountSubscriptions) {

						for (Subscription subscription : accountSubscriptions) {
							// A null active flag counts as inactive. Unity gets at most one
							// SetSubscribed per check, because the loop returns at the first
							// active subscription. With no active subscription, nothing is sent.
							if (Boolean.TRUE.equals(subscription.getActive())) {
								UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "SetSubscribed", "true");
								return;
							}
						}
					}

					@Override
					public void onError(FetchAccountResponse response) {

						// On failure Unity is not told anything; the response is only logged.
						Log.d("KiwiPlugin", "Subscriptions not checked: " + response);
					}
				});
			}
		}).start();
	}

	public void logEvent(String name, Map<String, String> properties) {

		// The properties map is passed unchanged as the event payload, under the CUSTOM type.
		EventManager.getInstance(context).trackEvent(new Event()
				.withEventType(EventType.CUSTOM)
				.withEventName(name)
				.withPayload(properties));
	}
}
