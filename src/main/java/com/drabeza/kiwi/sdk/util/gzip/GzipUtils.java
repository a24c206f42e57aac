/*
 * Gzips byte arrays in memory, and gzips a request body only when that makes it smaller.
 */
package com.drabeza.kiwi.sdk.util.gzip;

import com.drabeza.kiwi.sdk.util.http.Headers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPOutputStream;

public final class GzipUtils {

    private GzipUtils() {
    }

    public static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(out);
        gzip.write(data);
        // close writes the gzip trailer; calling toByteArray before close would return incomplete
        // data.
        gzip.close();
        return out.toByteArray();
    }

    /**
     * The gzipped data when it is smaller, with the Content-Encoding marked; otherwise the data as
     * given.
     */
    public static byte[] gzipIfBetter(byte[] data, Headers headers) throws IOException {
        byte[] gzipped = gzip(data);
        // Gzip's fixed header and trailer can make small inputs grow. An empty array, for example,
        // gzips to about 20 bytes, so it is sent as given and the headers are left untouched.
        if (gzipped.length < data.length) {
            headers.withContentEncoding("gzip");
            return gzipped;
        }
        return data;
    }
}
