/*
 * Builder-style holder for one tracked event: each with method sets one field and returns this
 * same object so calls chain, and getters read the fields back. Nothing here is checked or
 * required, so fields never set stay null.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.Map;

/**
 * An event the app tracks: its type, its name and a payload of string pairs; currency and price
 * are optional.
 */
@Keep
public class Event {

    private EventType eventType;
    private String eventName;
    private Map<String, String> payload;
    private String currency;
    /**
     * The price is held as text, not as a number.
     */
    private String price;

    public Event withEventType(EventType eventType) {
        this.eventType = eventType;
        return this;
    }

    public Event withEventName(String eventName) {
        this.eventName = eventName;
        return this;
    }

    /**
     * The map is stored by reference, so later changes the caller makes to it show through
     * getPayload.
     */
    public Event withPayload(Map<String, String> payload) {
        this.payload = payload;
        return this;
    }

    public Event withCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public Event withPrice(String price) {
        this.price = price;
        return this;
    }

    public EventType getEventType() {
        return eventType;
    }

    public String getEventName() {
        return eventName;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public String getCurrency() {
        return currency;
    }

    public String getPrice() {
        return price;
    }
}
