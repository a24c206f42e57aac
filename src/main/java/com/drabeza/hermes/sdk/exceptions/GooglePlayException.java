/*
 * Checked exception with no fields, message or constructors of its own.
 */
package com.drabeza.hermes.sdk.exceptions;

/**
 * The Class GooglePlayException.
 */
public class GooglePlayException extends Exception {

	private static final long serialVersionUID = 1L;

}
