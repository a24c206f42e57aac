/*
 * Connects Unity to in-app billing through the Hermes SDK held by the shared activity, and reports
 * results back as string messages to the Unity object GoogleIABManager. init starts billing setup,
 * and its listener answers with billingSupported or billingNotSupported; purchaseProduct and
 * queryInventory then handle purchases and lookups, and Gson turns their results into JSON. The
 * activity field has to be set before any method is called.
 */
package com.drabeza.playkids;

import com.google.gson.Gson;
import com.drabeza.hermes.billing.IabHelper;
import com.drabeza.hermes.billing.IabResult;
import com.drabeza.hermes.billing.Inventory;
import com.drabeza.hermes.billing.Purchase;
import com.drabeza.hermes.billing.SkuDetails;
import com.drabeza.hermes.sdk.impl.controller.BillingIabHelperController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoogleIABPlugin {

	// -------------------------------------------------------------------------
	// Singleton code
	// -------------------------------------------------------------------------

	private static GoogleIABPlugin instance;

	/**
	 * Private so that instance() is the only way to obtain the object.
	 */
	private GoogleIABPlugin() {
	}

	public static GoogleIABPlugin instance() {

		// Created lazily on the first call; later calls return the same object, so every caller
		// shares the activity assigned to it.
		if (instance == null) {
			instance = new GoogleIABPlugin();
		}

		return instance;
	}

	// -------------------------------------------------------------------------
	// Public fields and methods
	// -------------------------------------------------------------------------

	public UnityPlayerActivity activity;

	public void init(final boolean enableLogging) {

		activity.getHermesSDK().billingStartSetup(
				activity,
				activity.getResources().getString(R.string.GOOGLE_PLAY_LICENSE_KEY),
				onIabSetupFinishedListener);

		// Setup is started before logging is switched on; a false argument leaves the logging
		// setting untouched rather than turning it off.
		if (enableLogging) {

			activity.getHermesSDK().billingEnableDebugLogging(enableLogging, "Unity");
		}
	}

	public boolean areSubscriptionsSupported() {

		return activity.getHermesSDK().isSubscriptionsSupported();
	}

	/**
	 * The purchase flow is started with Hermes' Google Play request code; the outcome is sent to
	 * Unity by the purchase listener.
	 */
	public void purchaseProduct(final String product, final String developerPayload) {

		activity.getHermesSDK().billingLaunchPurchaseFlow(
				activity,
				product,
				BillingIabHelperController.RC_GOOGLE_PLAY_REQUEST,
				onIabPurchaseFinishedListener,
				developerPayload,
				activity.getMobileAppTracker());
	}

	public void queryInventory(final String[] skus) {

		activity.getHermesSDK().billingQueryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {

			@Override
			public void onQueryInventoryFinished(final IabResult result, final Inventory inventory) {

				// On failure nothing is sent, so Unity gets neither a success nor a failure
				// message for this query.
				if (result.isSuccess()) {

					Map<String, List> inventoryMap = new HashMap<String, List>();
					List<Purchase> purchasesList = new ArrayList<Purchase>();
					List<SkuDetails> skuDetailsList = new ArrayList<SkuDetails>();

					// Only the requested SKUs are looked up, and a SKU with no purchase and no
					// details is left out. For example, three SKUs of which one is owned give one
					// purchase and up to three detail entries.
					for (String sku : skus) {

						if (inventory.hasPurchase(sku)) {
							purchasesList.add(inventory.getPurchase(sku));
						}

						if (inventory.hasDetails(sku)) {
							skuDetailsList.add(inventory.getSkuDetails(sku));
						}
					}

					// These two keys become the top-level fields of the JSON string, e.g.
					// {"purchases":[...],"skus":[...]}.
					inventoryMap.put("purchases", purchasesList);
					inventoryMap.put("skus", skuDetailsList);

					UnityPlayerActivity.SendMessageToUnity(
							"GoogleIABManager",
							"queryInventorySucceeded",
							new Gson().toJson(inventoryMap));
				}
			}
		});
	}

	public void enableLogging(final boolean enableLogging) {

		activity.getHermesSDK().billingEnableDebugLogging(enableLogging, "Unity");
	}

	// -------------------------------------------------------------------------
	// Listeners
	// -------------------------------------------------------------------------

	private IabHelper.OnIabSetupFinishedListener onIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {

		@Override
		public void onIabSetupFinished(IabResult result) {

			if (result.isSuccess()) {

				// Success carries no data, so the payload is empty.
				UnityPlayerActivity.SendMessageToUnity("GoogleIABManager", "billingSupported", "");
			}

			else {

				UnityPlayerActivity.SendMessageToUnity("GoogleIABManager", "billingNotSupported", result.getMessage());
			}
		}
	};

	private IabHelper.OnIabPurchaseFinishedListener onIabPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase info) {

			if (result.isSuccess()) {

				// Gson serializes the Purchase by its fields, so those field names become the JSON
				// keys.
				UnityPlayerActivity.SendMessageToUnity("GoogleIABManager", "purchaseSucceeded", new Gson().toJson(info));
			}

			else {

				// On failure only the result message is sent, and the Purchase argument is not
				// used.
				UnityPlayerActivity.SendMessageToUnity("GoogleIABManager", "purchaseFailed", result.getMessage());
			}
		}
	};
}
