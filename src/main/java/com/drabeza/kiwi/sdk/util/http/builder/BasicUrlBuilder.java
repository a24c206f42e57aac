/*
 * Builds a URL by appending encoded query parameters to a base URL.
 */
package com.drabeza.kiwi.sdk.util.http.builder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Appends URL-encoded query parameters to a base URL. A null base URL builds null.
 */
public class BasicUrlBuilder {

    private final StringBuilder url;

    public BasicUrlBuilder(String baseUrl) {
        this.url = baseUrl == null ? null : new StringBuilder(baseUrl);
    }

    public BasicUrlBuilder addQueryParameter(String name, String value) {
        if (url != null && value != null) {
            url.append(url.indexOf("?") < 0 ? '?' : '&').append(encode(name)).append('=').append(encode(value));
        }
        return this;
    }

    public String build() {
        return url == null ? null : url.toString();
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires every platform to support UTF-8, so this branch is not expected to
            // run.
            throw new IllegalStateException(e);
        }
    }
}
