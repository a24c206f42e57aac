/*
 * Turns a response body's bytes into an instance of the given class through JsonUtils, so a null
 * body or malformed JSON gives null instead of an exception.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.http.parser.ResponseBodyUnmarshaller;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class JsonBodyUnmarshaller<T> implements ResponseBodyUnmarshaller<T> {

    private final Class<T> modelClass;

    public JsonBodyUnmarshaller(Class<T> modelClass){
        this.modelClass = modelClass;
    }

    @Override
    public T unmarshal(byte[] body) {
        return JsonUtils.readValue(body, this.modelClass);
    }

}
