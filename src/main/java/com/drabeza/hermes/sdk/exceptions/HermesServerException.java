/*
 * Checked exception; ActivityController.open catches it and stores the failed request.
 */
package com.drabeza.hermes.sdk.exceptions;

/**
 * The Class HermesServerException.
 */
public class HermesServerException extends Exception {

	private static final long serialVersionUID = 1L;

}
