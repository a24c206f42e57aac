package com.drabeza.hermes.sdk.bean.response;

/**
 * Answer of the deprecated carrier billing service (snake_case JSON).
 */
public class CarrierBillingResponse extends CarrierSubscriptionCompleteFlowResponse {
}
