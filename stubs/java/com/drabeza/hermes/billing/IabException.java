/*
 * Stand-in for Google Play billing (the in-app billing helper family; Google Play itself cannot be
 * had here). Setup succeeds, subscriptions are supported, the inventory holds no purchase and a
 * purchase flow ends unpaid. Only a test's own call to IabHelper.addPurchase adds a purchase.
 */
package com.drabeza.hermes.billing;

public class IabException extends Exception {

	public IabException(String message) {
		super(message);
	}
}
