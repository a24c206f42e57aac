/*
 * Stand-in for Google Play billing, Kiwi's copy of the in-app billing helper family. It is built on
 * the Hermes one (com.drabeza.hermes.billing): setup succeeds, the inventory holds no purchase and a
 * purchase flow ends unpaid; only a test's own call to that IabHelper.addPurchase adds a purchase.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.billing.external.model;

public class Purchase extends com.drabeza.hermes.billing.Purchase {

	Purchase(com.drabeza.hermes.billing.Purchase purchase) {
		super(purchase.getSku(), purchase.getToken(), purchase.getOriginalJson(), purchase.getSignature());
	}

	public String getRawJson() {
		return getOriginalJson();
	}
}
