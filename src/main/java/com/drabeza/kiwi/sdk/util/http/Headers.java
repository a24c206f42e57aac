package com.drabeza.kiwi.sdk.util.http;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The headers of a Kiwi request. Null values are left out, since OkHttp refuses them.
 */
public class Headers {

    /**
     * Insertion order is kept; setting a name again replaces its value but keeps its first
     * position.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();

    public static Headers create() {
        return new Headers();
    }

    public Headers withApplicationKey(String applicationKey) {
        return with("X-App-Key", applicationKey);
    }

    public Headers withAuthenticationToken(String token) {
        return with("X-Auth-Token", token);
    }

    public Headers withAvroSchemaVersion(int version) {
        return with("X-Avro-Schema-Version", String.valueOf(version));
    }

    public Headers withContentEncoding(String encoding) {
        return with("Content-Encoding", encoding);
    }

    private Headers with(String name, String value) {
        // A null value is skipped and does not clear a value set earlier under the same name.
        if (value != null) {
            headers.put(name, value);
        }
        return this;
    }

    /**
     * Copies the given headers into these, replacing same-named ones.
     */
    public void putAll(Headers other) {
        // Other's map never holds nulls, so none can be copied in here.
        headers.putAll(other.headers);
    }

    public Map<String, String> toMap() {
        // The live map, not a copy: changes made through it change these headers.
        return headers;
    }
}
