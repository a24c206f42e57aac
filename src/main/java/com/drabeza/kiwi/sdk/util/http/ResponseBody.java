/*
 * Reads a response body as text, bytes or a custom model and returns null instead of throwing,
 * which also covers the empty wrapper whose source is null. An OkHttp body can be read only once,
 * so call just one of these methods on each instance.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class ResponseBody {

    private final com.squareup.okhttp.ResponseBody source;

    public ResponseBody(com.squareup.okhttp.ResponseBody source){
        this.source = source;
    }

    public String asString(){
        try{
            return source.string();
        } catch (Exception e){
            return null;
        }
    }

    public byte[] asBytes(){
        try{
            return source.bytes();
        } catch (Exception e){
            return null;
        }
    }

    public <T> T asCustom(ResponseBodyUnmarshaller<T> customBodyParser){
        try{
            // A null byte array is passed on to the parser; with JsonBodyUnmarshaller, that gives
            // null.
            return customBodyParser.unmarshal(this.asBytes());
        } catch (Exception e){
            return null;
        }
    }

}
