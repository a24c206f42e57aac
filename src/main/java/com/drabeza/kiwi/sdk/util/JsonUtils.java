/*
 * Wraps one shared Jackson ObjectMapper that reads JSON into models and writes models back out,
 * and no method lets an error escape. Each reader returns null for null input or for any parse
 * failure, after logging the input and the target type. Each writer returns null for a null model
 * or a serialization error. The mapper is configured once in the static block, so every caller
 * shares the same naming and inclusion rules.
 */
package com.drabeza.kiwi.sdk.util;

import com.drabeza.kiwi.sdk.util.log.KLog;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.io.InputStream;

import org.codehaus.jackson.map.DeserializationConfig;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.map.PropertyNamingStrategy;
import org.codehaus.jackson.map.annotate.JsonSerialize;
import org.codehaus.jackson.type.TypeReference;

@Keep
public class JsonUtils {

    public static final String TAG = "KIWI_SDK";

    /**
     * Configured only in the static block below; changing its settings later would change
     * behaviour for every caller.
     */
    private static final ObjectMapper mapper = new ObjectMapper();

    static {
        // Unknown JSON fields are skipped instead of failing, so a reply with extra fields still
        // parses.
        mapper.configure(DeserializationConfig.Feature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        // Null fields are left out when writing.
        mapper.setSerializationInclusion(JsonSerialize.Inclusion.NON_NULL);
        // Java camelCase properties map to snake_case JSON names; for example, fixedUserId is read
        // from and written as fixed_user_id.
        mapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
    }

    /**
     * Null input and a parse failure both return null, so callers cannot tell the two apart.
     */
    public static <T> T readValue(String value, TypeReference<T> clazz) {
        T model = null;
        try {
            if (value != null) {
                model = mapper.readValue(value, clazz);
            }
        } catch (Exception e) {
            KLog.e(JsonUtils.class, TAG, "Error parsing value={0} model typeReference={1}.", value, clazz, e);
        }
        return model;
    }

    public static <T> T readValue(String value, Class<T> clazz) {
        T model = null;
        try {
            if (value != null) {
                model = mapper.readValue(value, clazz);
            }
        } catch (Exception e) {
            KLog.e(JsonUtils.class, TAG, "Error parsing value={0} to class={1}.", value, clazz, e);
        }
        return model;
    }

    /**
     * JsonBodyUnmarshaller uses this overload to parse HTTP response bodies.
     */
    public static <T> T readValue(byte[] value, Class<T> clazz) {
        T model = null;
        try {
            if (value != null) {
                model = mapper.readValue(value, clazz);
            }
        } catch (Exception e) {
            KLog.e(JsonUtils.class, TAG, "Error parsing value={0} model class={1}.", value, clazz, e);
        }
        return model;
    }

    public static <T> T readValue(InputStream value, Class<T> clazz) {
        T model = null;
        try {
            if (value != null) {
                model = mapper.readValue(value, clazz);
            }
        } catch (Exception e) {
            KLog.e(JsonUtils.class, TAG, "Error parsing value={0} model clazz={1}.", value, clazz, e);
        }
        return model;
    }

    public static <T> T readValue(InputStream value, TypeReference<T> clazz) {
        T model = null;
        try {
            if (value != null) {
                model = mapper.readValue(value, clazz);
            }
        } catch (Exception e) {
            KLog.e(JsonUtils.class, TAG, "Error parsing value={0} model typeReference={1}.", value, clazz, e);
        }
        return model;
    }

    /**
     * A null model gives a null String, not the JSON text null.
     */
    public static String writeValueAsString(Object model) {
        String value = null;
        try {
            if (model != null) {
                value = mapper.writeValueAsString(model);
            }
        } catch (Exception e) {
            KLog.e(JsonUtils.class, TAG, "Error parsing obj={0} model json string.", model, e);
        }
        return value;
    }
    
    /**
     * Same as writeValueAsString, but returns the JSON encoded as UTF-8 bytes.
     */
    public static byte[] writeValueAsBytes(Object model) {
        byte[] value = null;
        try {
            if (model != null) {
                value = mapper.writeValueAsBytes(model);
            }
        } catch (Exception e) {
            KLog.e(JsonUtils.class, TAG, "Error parsing obj={0} model json string.", model, e);
        }
        return value;
    }

}
