/*
 * Every public call funnels into request, which opens a connection with a 15 s connect timeout and
 * a 30 s read timeout. It sets the extra headers, writes the body only when one is given, then
 * maps the status code. read drains the answer stream and decodes it as UTF-8.
 */
package com.drabeza.hermes.sdk.impl.util;

import com.drabeza.hermes.sdk.exceptions.HermesServerException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.Map;

/**
 * The HTTP calls of the Hermes controllers. Each returns the body of a 2xx answer, or null for
 * any other answer the server gave. When the server cannot be reached or answers 5xx, it throws
 * HermesServerException, so the caller can queue the request for the sync buffer.
 */
public class RequestURL {

	private static final int CONNECT_TIMEOUT = 15000;
	private static final int READ_TIMEOUT = 30000;

	public static String doHttpGet(String url) throws HermesServerException {
		return request("GET", url, null, null, Collections.<String, String>emptyMap());
	}

	public static String doHttpPost(String url, String body, String contentType) throws HermesServerException {
		return request("POST", url, body, contentType, Collections.<String, String>emptyMap());
	}

	public static String doHttpPost(String url, String body, String contentType, Map<String, String> headers)
			throws HermesServerException {
		return request("POST", url, body, contentType, headers);
	}

	public static String doHttpPut(String url, String body, String contentType) throws HermesServerException {
		return request("PUT", url, body, contentType, Collections.<String, String>emptyMap());
	}

	private static String request(String method, String url, String body, String contentType,
			Map<String, String> headers) throws HermesServerException {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setReadTimeout(READ_TIMEOUT);
			// Extra headers are set first, so when a body is sent its Content-Type replaces any
			// Content-Type given here.
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
			if (body != null) {
				// Output must be enabled before getOutputStream, and every header must be set
				// before it, since opening the stream starts the request.
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", contentType);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes("UTF-8"));
				out.close();
			}
			int status = connection.getResponseCode();
			// For example, 503 throws, 404 returns null and 200 returns the body.
			if (status >= 500) {
				throw new HermesServerException();
			}
			return status < 300 ? read(connection.getInputStream()) : null;
		} catch (IOException e) {
			throw new HermesServerException();
		} finally {
			// Runs on every path, including the thrown 5xx case.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Copies 4096-byte chunks until read returns -1 at the end of the stream.
		for (int n; (n = in.read(buffer)) != -1;) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}
