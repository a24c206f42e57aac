/*
 * Writes a request body as JSON bytes labelled application/json; it adds no headers.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;

public class JsonBodyMarshaller<T> implements RequestBodyMarshaller<T> {

    @Override
    public byte[] marshal(T body, Headers headers) {
        return JsonUtils.writeValueAsBytes(body);
    }

    @Override
    public ContentType getContentType() {
        return ContentType.APPLICATION_JSON;
    }
}
