package com.drabeza.hermes.sdk.bean.request;

/**
 * Request for validating a subscription key the install referrer brought, for a sku and user
 * (snake_case JSON).
 */
public class ValidateKeyRequest {

    /**
     * There are no getters: the fields matter only to serialization, which writes them as sku, key
     * and user_id.
     */
    private final String sku;
    private final String key;
    private final String userId;

    public ValidateKeyRequest(final String sku, final String key, final String userId) {
        this.sku = sku;
        this.key = key;
        this.userId = userId;
    }
}
