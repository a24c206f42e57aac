/*
 * Stand-in for Google Play billing, Kiwi's copy of the in-app billing helper family. It is built on
 * the Hermes one (com.drabeza.hermes.billing): setup succeeds, the inventory holds no purchase and a
 * purchase flow ends unpaid; only a test's own call to that IabHelper.addPurchase adds a purchase.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.List;

public class IabHelper {

	private final com.drabeza.hermes.billing.IabHelper helper;

	public IabHelper(Context context, String base64PublicKey) {
		this.helper = new com.drabeza.hermes.billing.IabHelper(context, base64PublicKey);
	}

	public void dispose() {
		helper.dispose();
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		helper.startSetup(result -> listener.onIabSetupFinished(new IabResult(result)));
	}

	public void launchSubscriptionPurchaseFlow(Activity activity, String sku, int requestCode, final OnIabPurchaseFinishedListener listener, String payload) {
		helper.launchSubscriptionPurchaseFlow(activity, sku, requestCode,
				(result, purchase) -> listener.onIabPurchaseFinished(new IabResult(result), purchase == null ? null : new Purchase(purchase)), payload);
	}

	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws Exception {
		return new Inventory(helper.queryInventory(querySkuDetails, moreSkus));
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		helper.queryInventoryAsync((result, inventory) ->
				listener.onQueryInventoryFinished(new IabResult(result), inventory == null ? null : new Inventory(inventory)));
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return helper.handleActivityResult(requestCode, resultCode, data);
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
