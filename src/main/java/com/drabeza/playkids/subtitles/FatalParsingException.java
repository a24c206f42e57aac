package com.drabeza.playkids.subtitles;

/**
 * Thrown when a subtitle file is too broken to be read at all.
 */
public class FatalParsingException extends Exception {

	/**
	 * Exceptions are Serializable; a fixed id keeps the serialized form stable.
	 */
	private static final long serialVersionUID = 1L;

	public FatalParsingException(String message) {
		super(message);
	}
}
