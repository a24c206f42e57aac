/*
 * Error kinds as bare constants, with no codes or messages attached.
 */
package com.drabeza.hermes.sdk.enums;

public enum ErrorEnum {
	 
	EXCEPTION, INSTALL_EXCEPTION, NULL_POINTER_EXCEPTION, IO_EXCEPTION, INTERRUPTED_EXCEPTION,  HERMES_SERVER_EXCEPTION;

}
