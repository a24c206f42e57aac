/*
 * Sends a Request synchronously through one shared OkHttp client and wraps the result in the SDK's
 * Response. Invalid requests and blank URLs are rejected before any network use. Every exception,
 * timeouts included, becomes an unsuccessful empty Response, so call never returns null. Elapsed
 * time is logged in the finally block on every path.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.RequestBody;

import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

@Keep
public class KiwiHttpClient {

    /**
     * Shared by all calls, so the timeouts below apply to every request.
     */
    private static OkHttpClient client = new OkHttpClient();
    
    static {
        // Allows up to 5 seconds to connect and up to 15 seconds of waiting on each read.
        client.setConnectTimeout(5, TimeUnit.SECONDS);
        client.setReadTimeout(15, TimeUnit.SECONDS);
    }
    
    public static Response call(RequestMethod requestMethod, Request request) {
    	
    	// Only header names are logged, so tokens and keys stay out of the log
    	KLog.d(KiwiHttpClient.class, "KIWI_SDK", "Requesting \"{0}\" ({1}) [url={2}, contentType={3}, headers={4}]...",
    	        request.getDescription(), requestMethod, request.getUrl(), request.getContentType(), request.getHeaders().toMap().keySet());
    	
    	long startTime = System.currentTimeMillis();
        try {
        	
        	// Request clears valid when marshalling or content type resolution fails; checking it
        	// here keeps a broken body from being sent.
        	if (!request.valid) {
        		KLog.d(KiwiHttpClient.class, "KIWI_SDK", "The request was not built successfully and request \"{0}\" will not be performed.",
                        request.getDescription());
        		return new Response();
        	}
        	
        	if (request.getUrl() == null || request.getUrl().trim().isEmpty()) {
        		KLog.d(KiwiHttpClient.class, "KIWI_SDK", "The url to request was not built successfully and request \"{0}\" will not be performed.",
                        request.getDescription());
        		return new Response();
        	}
        	
        	com.squareup.okhttp.Request.Builder requestBuilder = new com.squareup.okhttp.Request.Builder().url(request.getUrl());
        	
        	// Requests without a body send none, and the content type travels only on a body.
        	RequestBody body = null;
        	if (request.body != null) {
        		body = RequestBody.create(request.getContentType(), request.body);
        	}
        	
        	// The enum constant's name becomes the HTTP verb, so RequestMethod constants must be
        	// spelled exactly as verbs such as GET or POST.
        	requestBuilder.method(requestMethod.name(), body);
        	
            // Adding headers
            for (Map.Entry<String, String> header : request.getHeaders().toMap().entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
    		
    		com.squareup.okhttp.Request okRequest = requestBuilder.build();
    	
            // Blocks the calling thread until a response arrives or a timeout fires.
            com.squareup.okhttp.Response httpResponse = client.newCall(okRequest).execute();
            
            // Every status, 4xx and 5xx included, is wrapped here; Response decides success from
            // the code.
            return new Response(httpResponse);
            
        } catch (SocketTimeoutException e) {
        	// Timeouts are logged without the stack trace, while the general catch below includes
        	// it.
        	KLog.e(KiwiHttpClient.class, "KIWI_SDK", "SocketTimeout performing http call. Request=\"{0}\", URL={1}, Message={2}", request.getDescription(), request.getUrl(), e.getMessage());
        	return new Response();
        } catch (Exception e) {
        	KLog.e(KiwiHttpClient.class, "KIWI_SDK", "Error performing http call. Request=\"{0}\", URL={1}, Message={2}", request.getDescription(), request.getUrl(), e.getMessage(), e);
        	return new Response();
        } finally {
            // Runs on every return path, including the early rejections above.
            KLog.d(KiwiHttpClient.class, "KIWI_SDK", "Http call performed (in {0}ms) for \"{1}\".",
                    System.currentTimeMillis() - startTime, request.getDescription());
        }
    	
    }
    
}
