package com.drabeza.hermes.sdk.enums;

/**
 * Serialized by name, so renaming a constant changes the value sent.
 */
public enum CurrencyEnum {

	/**
	 * Currencies a carrier price is given in; the billing currencies the SDK reports.
	 */
	USD, BRL, EUR;

}
