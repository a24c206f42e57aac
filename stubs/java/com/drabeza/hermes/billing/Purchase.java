/*
 * Stand-in for Google Play billing (the in-app billing helper family; Google Play itself cannot be
 * had here). Setup succeeds, subscriptions are supported, the inventory holds no purchase and a
 * purchase flow ends unpaid. Only a test's own call to IabHelper.addPurchase adds a purchase.
 */
package com.drabeza.hermes.billing;

public class Purchase {

	private final String sku;
	private final String token;
	private final String originalJson;
	private final String signature;

	public Purchase(String sku, String token, String originalJson, String signature) {
		this.sku = sku;
		this.token = token;
		this.originalJson = originalJson;
		this.signature = signature;
	}

	public String getSku() {
		return sku;
	}

	public String getToken() {
		return token;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}
}
