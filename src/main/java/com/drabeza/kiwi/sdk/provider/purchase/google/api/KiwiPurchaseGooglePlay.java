/*
 * Declares the Google Play subscription API: billing setup with a public key, ways to wait for or
 * check that setup has completed, a purchase flow with a hook for its activity result, disposal, a
 * raw query of owned SKUs, and restoring one SKU. The implementations shown are a working one and
 * a null object that only logs.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.api;

import android.app.Activity;
import android.content.Intent;

import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.FetchGooglePlaySubscriptionsListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlaySubscriptionFlowFinishedListener;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.concurrent.TimeUnit;

/**
 * API to enable Kiwi SDK support for Google Play subscriptions.
 */
@Keep
public interface KiwiPurchaseGooglePlay {

	void setupBilling(
			String base64EncodedPublicKey);

	/**
	 * In both implementations shown, false means setup has not finished; the working one counts
	 * the timeout in whole seconds.
	 */
	boolean waitSetupFinish(
			long maxTimeout,
			TimeUnit timeUnit);

	boolean isSetupFinished();

	void launchSubscriptionPurchaseFlow(
			Activity activity,
			String productId,
			int requestCode,
			String developerPayload,
			GooglePlaySubscriptionFlowFinishedListener listener);

	boolean handleActivityResult(
			int requestCode,
			int resultCode,
			Intent data);

	void disposePurchaseFlow();

	void fetchSubscriptionsDirectly(
			FetchGooglePlaySubscriptionsListener listener);

	void restoreSubscription(
			String sku,
			GooglePlayRestoreSubscriptionListener restoreSubscriptionListener);
}
