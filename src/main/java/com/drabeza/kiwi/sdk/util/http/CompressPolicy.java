package com.drabeza.kiwi.sdk.util.http;

/**
 * GZIP always compresses the body; GZIP_IF_BETTER does so only when it comes out smaller, and then
 * marks the Content-Encoding.
 */
public enum CompressPolicy {
    GZIP,
    GZIP_IF_BETTER
}
