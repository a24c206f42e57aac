/*
 * Stand-in for Google Play billing (the in-app billing helper family; Google Play itself cannot be
 * had here). Setup succeeds, subscriptions are supported, the inventory holds no purchase and a
 * purchase flow ends unpaid. Only a test's own call to IabHelper.addPurchase adds a purchase.
 */
package com.drabeza.hermes.billing;

public class IabResult {

	private final int response;
	private final String message;

	public IabResult(int response, String message) {
		this.response = response;
		// Kept as given; the sample appends the response's description.
		this.message = message;
	}

	public int getResponse() {
		return response;
	}

	public String getMessage() {
		return message;
	}

	public boolean isSuccess() {
		return response == IabHelper.BILLING_RESPONSE_RESULT_OK;
	}

	@Override
	public String toString() {
		return "IabResult: " + message + " (response " + response + ")";
	}
}
