package com.drabeza.kiwi.sdk.util.http.parser;

import com.drabeza.kiwi.sdk.util.http.ContentType;
import com.drabeza.kiwi.sdk.util.http.Headers;

/**
 * Writes a request body; it may add headers that describe the body.
 */
public interface RequestBodyMarshaller<T> {

    /**
     * Headers added here go with the returned bytes, as Content-Encoding does for gzipped ones.
     */
    byte[] marshal(T body, Headers headers) throws Exception;

    ContentType getContentType();
}
