/*
 * Holds one outgoing HTTP call: description, URL, content type, headers, an optional byte body,
 * and a valid flag that KiwiHttpClient checks before sending. Builder-style methods fill it in,
 * and a failure while marshalling the body or resolving the content type clears valid instead of
 * throwing. doGet and doPost send the request through KiwiHttpClient and pass the Response to a
 * RequestHandler. The handler's default value is returned whenever success handling does not
 * produce a result.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.gzip.GzipUtils;
import com.drabeza.kiwi.sdk.util.http.parser.RequestBodyMarshaller;
import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.squareup.okhttp.MediaType;

@Keep
public class Request {
	
	private final String description;
    private final String url;
    private MediaType mediaType;
    private Headers headers;

    /**
     * Package-visible so KiwiHttpClient can read them directly; once valid is false, nothing sets
     * it back to true.
     */
    boolean valid;
    byte[] body;

    public Request(String description, String url){
    	this.description = description;
    	this.url = url;
    	this.valid = true;
    }
    
    /**
     * The marshaller and gzipIfBetter get the live headers, so any headers they add go out with
     * the request. Compression runs last, on the marshalled bytes, and a null policy leaves the
     * body uncompressed.
     */
    public <T> Request withBody(T body, RequestBodyMarshaller<T> marshaller, CompressPolicy compressPolicy) {
    	try {
        	this.withContentType(marshaller.getContentType());
        	this.body = marshaller.marshal(body, getHeaders());
        	
        	if (compressPolicy != null) {
        	    if (compressPolicy == CompressPolicy.GZIP) {
        	        this.body = GzipUtils.gzip(this.body);
        	    } else if (compressPolicy == CompressPolicy.GZIP_IF_BETTER) {
        	        this.body = GzipUtils.gzipIfBetter(this.body, getHeaders());
        	    }
        	}
    	} catch (Exception e) {
    		KLog.e(this, "KIWI_SDK", "Error marshalling request body. message={0}", e.getMessage(), e);
    		valid = false;
    	}
		return this;
	}
    
    /**
     * Entries already on the request are put into the passed Headers, which then replaces the
     * current headers; the argument itself is changed.
     */
    public Request withHeaders(Headers headers) {
    	if (this.headers != null) {
    		headers.putAll(this.headers);        		
    	}
    	this.headers = headers;
    	return this;
    }
    
    /**
     * Performs the same merge as withHeaders but returns nothing; AuthenticatedRequest calls it
     * from its constructor.
     */
    public void addHeaders(Headers headers) {
        if (this.headers != null) {
            headers.putAll(this.headers);           
        }
        this.headers = headers;
    }
    
    /**
     * A null contentType throws inside the try and, like a null MediaType, only marks the request
     * invalid.
     */
    public Request withContentType(final ContentType contentType) {
		try {
			this.mediaType = contentType.getMediaType();
			if (this.mediaType == null) {
				valid = false;
			}
		} catch (Exception e) {
			this.valid = false;
		}
    	return this;
    }

    public String getUrl(){
        return this.url;
    }

    public MediaType getContentType(){
        return this.mediaType;
    }

    /**
     * Creates an empty Headers on first access, so callers never receive null.
     */
    public Headers getHeaders(){
        if (this.headers == null){
            this.headers = Headers.create();
        }
        return this.headers;
    }

    public <T> T doGet(RequestHandler<T> listener){
        Response response = KiwiHttpClient.call(RequestMethod.GET, this);
        return this.handleResponse(response, listener);
    }

    public <T> T doPost(RequestHandler<T> listener){
        Response response = KiwiHttpClient.call(RequestMethod.POST, this);
        return this.handleResponse(response, listener);
    }

    /**
     * On success, the handler's result is returned. If onSuccess throws, or the call failed, the
     * handler's default value is returned instead. A null response reaches onError as an empty,
     * unsuccessful Response.
     */
    protected <T> T handleResponse(Response response, RequestHandler<T> listener){

        if (response != null && response.isSuccessful()){
            KLog.d(this, "KIWI_SDK", "Request \"{0}\" executed successfully.", this.description);
            try {
                return listener.onSuccess(response);
            } catch (Exception e) {
                KLog.e(this, "KIWI_SDK", "Error trying execute listener for onSuccess. Request {0}, message={1}.", this.description, e.getMessage(), e);
            }

        } else {
            KLog.d(this, "KIWI_SDK", "Request \"{0}\" does NOT executed successfully.", this.description);
            try {
            	listener.onError(response == null ? new Response() : response);
            } catch (Exception e) {
                KLog.e(this, "KIWI_SDK", "Error trying execute listener for onError. Request \"{0}\", message={1}.", this.description, e.getMessage(), e);
            }
        }
        return listener.getDefaultReturnValue();
    }
    
    public String getDescription() {
        return description;
    }

}
