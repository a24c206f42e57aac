/*
 * Stand-in for Google Play billing, Kiwi's copy of the in-app billing helper family. It is built on
 * the Hermes one (com.drabeza.hermes.billing): setup succeeds, the inventory holds no purchase and a
 * purchase flow ends unpaid; only a test's own call to that IabHelper.addPurchase adds a purchase.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model;

public class SkuDetails extends com.drabeza.hermes.billing.SkuDetails {

	SkuDetails(com.drabeza.hermes.billing.SkuDetails details) {
		super(details.getPrice(), details.getOriginalJson());
	}

	public String getRawJson() {
		return getOriginalJson();
	}
}
