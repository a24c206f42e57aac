/*
 * Collects the five values of a carrier billing request, all as strings, price included, through
 * setters only; the class has no getters.
 */
package com.drabeza.hermes.sdk.bean;

/**
 * Body of the deprecated carrier billing request (snake_case JSON).
 */
public class CarrierBillingObject {

	private String carrierId;
	private String currency;
	private String externalSubscriptionId;
	private String phone;
	/**
	 * Kept as text, so the price goes out exactly as the caller formatted it.
	 */
	private String price;

	public void setCarrierId(String carrierId) {
		this.carrierId = carrierId;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setExternalSubscriptionId(String externalSubscriptionId) {
		this.externalSubscriptionId = externalSubscriptionId;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
