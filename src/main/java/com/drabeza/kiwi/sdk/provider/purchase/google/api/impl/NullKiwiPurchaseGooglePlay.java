/*
 * Stands in for the Google Play API when getInstance receives no Kiwi SDK. Each method only logs
 * that billing management was not initialized, methods that return boolean return false, and no
 * listener is ever called.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.api.impl;

import android.app.Activity;
import android.content.Intent;

import com.drabeza.kiwi.sdk.provider.purchase.google.api.KiwiPurchaseGooglePlay;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.FetchGooglePlaySubscriptionsListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlayRestoreSubscriptionListener;
import com.drabeza.kiwi.sdk.provider.purchase.google.api.model.GooglePlaySubscriptionFlowFinishedListener;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.TimeUnit;

public class NullKiwiPurchaseGooglePlay implements KiwiPurchaseGooglePlay {

	private static final String TAG = "KIWI_SDK_PP_GP";

	/**
	 * All methods log this one message, which differs only in the method name inserted into it.
	 */
	private void logError(String methodName) {
		KLog.e(this, TAG, "Kiwi {0} failed -> KiwiBillingManagement was not initialized.", methodName);
	}

	@Override
	public void setupBilling(String base64EncodedPublicKey) {
		logError("setupBilling");
		return;
	}

	@Override
	public boolean waitSetupFinish(long maxTimeout, TimeUnit timeUnit) {
		logError("waitSetupFinish");
		// Returning false makes callers treat setup as never finished, whatever timeout they pass.
		return false;
	}

	@Override
	public boolean isSetupFinished() {
		logError("isSetupFinished");
		return false;
	}

	@Override
	public void launchSubscriptionPurchaseFlow(Activity activity, String productId, int requestCode,
			String developerPayload, GooglePlaySubscriptionFlowFinishedListener listener) {
		// The listener is dropped without any callback, so an app waiting on it never receives an
		// error notice.
		logError("launchSubscriptionPurchaseFlow");
	}

	@Override
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		logError("handleActivityResult");
		// False reports the activity result as not consumed.
		return false;
	}

	@Override
	public void disposePurchaseFlow() {
		logError("disposePurchaseFlow");
	}

	@Override
	public void fetchSubscriptionsDirectly(FetchGooglePlaySubscriptionsListener listener) {
		logError("fetchSubscriptionsDirectly");
	}

	@Override
	public void restoreSubscription(String sku, GooglePlayRestoreSubscriptionListener restoreSubscriptionListener) {
		logError("restoreSubscription");
	}

}
