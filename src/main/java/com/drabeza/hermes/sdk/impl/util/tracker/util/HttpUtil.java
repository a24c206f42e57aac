/*
 * Posts a JSON string as UTF-8 with a 15 s connect timeout and a 30 s read timeout, and returns
 * the whole answer body decoded as UTF-8.
 */
package com.drabeza.hermes.sdk.impl.util.tracker.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts the tracker's JSON.
 */
public final class HttpUtil {

    /**
     * The private constructor means the class only offers the static post.
     */
    private HttpUtil() {}

    /**
     * Returns the body of the answer; a non-2xx answer throws IOException.
     */
    public static String post(String url, String json) throws IOException {
        // Opened outside the try, so a failure here leaves nothing to disconnect.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(json.getBytes("UTF-8"));
            out.close();
            // For an error status this call throws, so the body is read only for a successful
            // answer.
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            for (int n; (n = in.read(buffer)) != -1;) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            return bytes.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
