/*
 * Stand-in for Google Play billing (the in-app billing helper family; Google Play itself cannot be
 * had here). Setup succeeds, subscriptions are supported, the inventory holds no purchase and a
 * purchase flow ends unpaid. Only a test's own call to IabHelper.addPurchase adds a purchase.
 */
package com.drabeza.hermes.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
	private static final Map<String, SkuDetails> skuDetails = new LinkedHashMap<String, SkuDetails>();

	private final String packageName;
	private boolean debugLog;
	private String debugTag = "IabHelper";

	public IabHelper(Context context, String base64PublicKey) {
		this.packageName = context.getPackageName();
	}

	/**
	 * Test hook: the user owns a subscription to the sku at the given price. Nothing else adds a
	 * purchase.
	 */
	public static synchronized Purchase addPurchase(Context context, String sku, String price) {
		String token = UUID.randomUUID().toString();
		String json = "{\"orderId\":\"" + token + "\",\"packageName\":\"" + context.getPackageName() + "\",\"productId\":\"" + sku
				+ "\",\"purchaseTime\":" + System.currentTimeMillis() + ",\"purchaseState\":0,\"purchaseToken\":\"" + token + "\"}";
		Purchase purchase = new Purchase(sku, token, json, "");
		purchases.put(sku, purchase);
		skuDetails.put(sku, new SkuDetails(price, "{\"productId\":\"" + sku + "\",\"type\":\"subs\",\"price\":\"" + price + "\"}"));
		return purchase;
	}

	public void enableDebugLogging(boolean enable, String tag) {
		debugLog = enable;
		debugTag = tag;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		log("Setup for " + packageName);
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Billing is set up."));
	}

	public void dispose() {
		log("Disposed.");
	}

	public boolean subscriptionsSupported() {
		return true;
	}

	/**
	 * No payment can be made here: the flow ends at once as not paid.
	 */
	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String payload) {
		log("Purchase flow for " + sku);
		listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase of " + sku + " not paid."), null);
	}

	/**
	 * Always false here; the sample helper returns true for the request code of its pending
	 * purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		Inventory inventory = new Inventory();
		synchronized (IabHelper.class) {
			inventory.purchases.putAll(purchases);
			if (querySkuDetails) {
				inventory.skuDetails.putAll(skuDetails);
			}
		}
		return inventory;
	}

	/**
	 * Answers before returning; the sample helper queries on a background thread and posts the
	 * answer later.
	 */
	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		try {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory read."), queryInventory(true, null));
		} catch (IabException e) {
			listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, e.getMessage()), null);
		}
	}

	private void log(String message) {
		if (debugLog) {
			Log.d(debugTag, message);
		}
	}

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inventory);
	}
}
