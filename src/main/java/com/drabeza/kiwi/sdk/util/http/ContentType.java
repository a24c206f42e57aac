/*
 * Lists the body content types the SDK sends. Each pairs its MIME text with an OkHttp MediaType
 * that is parsed once, when the enum loads.
 */
package com.drabeza.kiwi.sdk.util.http;

import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;
import com.drabeza.kiwi.sdk.util.proguard.KeepClassMemberNames;
import com.squareup.okhttp.MediaType;

@Keep
@KeepClassMemberNames
public enum ContentType {

    APPLICATION_JSON("application/json"),
    AVRO_BINARY("avro/binary");
    
    String value;
    MediaType mediaType;

    ContentType(String value){
        this.value = value;
        try {
            this.mediaType = MediaType.parse(value);
        } catch (Exception e) {
            // A parse failure leaves mediaType null; Request.withContentType then marks the
            // request invalid, so KiwiHttpClient never sends it.
            KLog.e(ContentType.class, "KIWI_SDK", "Error building mediaType for okHttp. value={0}, message={1}", value, e.getMessage(), e);
        }
    }
    
    public String getValue() {
        return this.value;
    }
    
    public MediaType getMediaType() {
        return this.mediaType;
    }

}
