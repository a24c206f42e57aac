package com.drabeza.hermes.sdk.bean.response;

/**
 * Status of a carrier subscription cancel.
 */
public class CarrierCancelResponse extends GenericResponse {
}
