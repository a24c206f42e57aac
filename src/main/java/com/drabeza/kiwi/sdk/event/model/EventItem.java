/*
 * Wraps an EventData for a bundle being sent, exposing its fields under the names the bundle uses.
 * Each getter reads the wrapped event on every call, so later changes to that event show through.
 */
package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.media.model.MediaInfo;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.io.Serializable;

/**
 * A stored event as it is sent in a bundle: the EventData under the wire names, with the payload
 * as JSON.
 */
@Keep
public class EventItem implements Serializable {

    private static final long serialVersionUID = -1760334069219624153L;

    /**
     * Held by reference, not copied.
     */
    private final EventData event;

    public EventItem(EventData event) {
        this.event = event;
    }

    public Integer getType() {
        // Sends the numeric id of the event type, not the enum itself.
        return event.getEventType().getId();
    }

    public Long getEventTime() {
        return event.getEventTime();
    }

    public Integer getEventSequentialId() {
        return event.getSequentialEventId();
    }

    public Integer getSessionSequentialId() {
        return event.getSequentialSessionId();
    }

    public String getExternalAppType() {
        return event.getExternalEventType();
    }

    public String getPayload() {
        // The payload is turned into JSON again on every call.
        return JsonUtils.writeValueAsString(event.getPayload());
    }

    public String getCurrency() {
        return event.getCurrency();
    }

    public String getPrice() {
        return event.getPrice();
    }

    public MediaInfo getSessionMediaInfo() {
        return event.getSessionMediaInfo();
    }
}
