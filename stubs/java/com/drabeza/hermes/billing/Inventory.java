/*
 * Stand-in for Google Play billing (the in-app billing helper family; Google Play itself cannot be
 * had here). Setup succeeds, subscriptions are supported, the inventory holds no purchase and a
 * purchase flow ends unpaid. Only a test's own call to IabHelper.addPurchase adds a purchase.
 */
package com.drabeza.hermes.billing;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Inventory {

	final Map<String, Purchase> purchases = new LinkedHashMap<String, Purchase>();
	final Map<String, SkuDetails> skuDetails = new LinkedHashMap<String, SkuDetails>();

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}

	public SkuDetails getSkuDetails(String sku) {
		return skuDetails.get(sku);
	}

	public boolean hasPurchase(String sku) {
		return purchases.containsKey(sku);
	}

	public boolean hasDetails(String sku) {
		return skuDetails.containsKey(sku);
	}

	public List<String> getAllOwnedSkus() {
		return new ArrayList<String>(purchases.keySet());
	}
}
