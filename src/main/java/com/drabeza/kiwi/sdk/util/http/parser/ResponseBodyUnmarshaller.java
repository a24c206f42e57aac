/*
 * Turns raw response bytes into the caller's result type.
 */
package com.drabeza.kiwi.sdk.util.http.parser;

public interface ResponseBodyUnmarshaller<T> {

    T unmarshal(byte[] body);
}
