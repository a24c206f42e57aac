/*
 * Stand-in for Google Play billing, Kiwi's copy of the in-app billing helper family. It is built on
 * the Hermes one (com.drabeza.hermes.billing): setup succeeds, the inventory holds no purchase and a
 * purchase flow ends unpaid; only a test's own call to that IabHelper.addPurchase adds a purchase.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model;

import java.util.List;

public class Inventory {

	private final com.drabeza.hermes.billing.Inventory inventory;

	Inventory(com.drabeza.hermes.billing.Inventory inventory) {
		this.inventory = inventory;
	}

	public Purchase getPurchase(String sku) {
		return inventory.hasPurchase(sku) ? new Purchase(inventory.getPurchase(sku)) : null;
	}

	public SkuDetails getSkuDetails(String sku) {
		return inventory.hasDetails(sku) ? new SkuDetails(inventory.getSkuDetails(sku)) : null;
	}

	public List<String> getAllOwnedSkus() {
		return inventory.getAllOwnedSkus();
	}
}
