package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * Each constant carries the numeric id sent as the event type.
 */
@Keep
public enum EventType {

    CUSTOM(1);

    /**
     * Never null, because each constant sets it in its constructor.
     */
    private Integer id;

    EventType(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
