package com.drabeza.hermes.sdk.enums;

/**
 * The enum Carrier billing complete flow result enum.
 */
public enum CarrierBillingCompleteFlowResultEnum {
	/**
	 * Possible outcomes of a carrier billing flow.
	 */
	SUCCESS,TIMEOUT,FAILURE;
}
