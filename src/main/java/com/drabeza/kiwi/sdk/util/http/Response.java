/*
 * Wraps an OkHttp response, or stands in for a call that produced none, and exposes success,
 * status code, body and headers. The no-argument form is unsuccessful, reports code 0, returns no
 * headers and has an empty body wrapper.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class Response {

    private com.squareup.okhttp.Response okResponse;
    private final boolean successful;
    private final ResponseBody responseBody;

    public Response(){
        successful = false;
        responseBody = new ResponseBody(null);
    }

    public Response(com.squareup.okhttp.Response response){
        this.okResponse = response;
        // Success means a 2xx code; for example, 204 succeeds and 304 does not.
        this.successful = response.code() >= 200 && response.code() < 300;
        this.responseBody = new ResponseBody(response.body());
    }

    public boolean isSuccessful(){
        return this.successful;
    }

    public int code(){
        int code = 0;
        try {
            // okResponse is null in the no-argument form, so the exception here leaves the code at
            // 0.
            code = this.okResponse.code();
        } catch (Exception e) {
            // DO NOTHING
        }
        return code;
    }

    public ResponseBody body(){
        return this.responseBody;
    }

    public String retrieveHeader(String headerName){
        return okResponse != null ? okResponse.header(headerName, null) : null;
    }

}
