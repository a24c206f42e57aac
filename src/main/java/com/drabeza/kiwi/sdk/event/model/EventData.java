/*
 * Mutable record of one tracked event as handed to the repository. It holds the type, external
 * name, payload, price, currency, session media and two sequence ids, plus a creation timestamp
 * that create sets. EventManager builds it through create and the chained with methods, which set
 * fields and return the same instance. Ordering follows only the sequential event id, while equals
 * and hashCode compare every field, so two events with equal ids can compare as equal yet differ
 * under equals.
 */
package com.drabeza.kiwi.sdk.event.model;

import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.media.model.MediaInfo;
import com.drabeza.kiwi.sdk.util.TimeUtils;
import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

import java.io.Serializable;
import java.util.Map;

/**
 * POJO which represents an event on the repository.
 */
@KeepGettersSetters
public class EventData implements Serializable, Comparable {

    /**
     * Fixed so that Java serialization can still read serialized instances after compatible
     * changes to the class.
     */
    private static final long serialVersionUID = 7646412061092520510L;

    /**
     * Taken from the repository's next id at tracking time. It is null only if never set, and such
     * events sort first.
     */
    private Integer sequentialEventId;
    private Integer sequentialSessionId;
    private EventType eventType;
    private String externalEventType;
    /**
     * Set in create, so it records when the object was built, not when it was stored.
     */
    private Long eventTime;
    /**
     * The map is stored by reference, so later changes made by whoever passed it in are seen here.
     */
    private Map<String, String> payload;
    private String currency;
    private String price;
    private MediaInfo sessionMediaInfo;

    @Override
    public int compareTo(Object another) {
        return this.compareSequentialEventId((EventData) another);
    }

    /**
     * Apart from setEventTime, this is the only place that sets eventTime; a plain constructor
     * call leaves it null.
     */
    public static EventData create() {
        EventData eventTO = new EventData();
        eventTO.eventTime = TimeUtils.getCurrentTime();
        return eventTO;
    }

    /**
     * Each with method mutates this instance and returns it, so a chain builds one object rather
     * than copies.
     */
    public EventData withSequentialEventId(Integer sequentialEventId) {
        this.sequentialEventId = sequentialEventId;
        return this;
    }

    public EventData withSequentialSessionId(Integer sequentialSessionId) {
        this.sequentialSessionId = sequentialSessionId;
        return this;
    }

    public EventData withEventType(EventType eventType) {
        this.eventType = eventType;
        return this;
    }

    public EventData withExternalEventType(String eventName) {
        this.externalEventType = eventName;
        return this;
    }

    public EventData withPayload(Map<String, String> payload) {
        this.payload = payload;
        return this;
    }

    public EventData withCurrency(String currency) {
        this.currency = currency;
        return this;
    }

    public EventData withPrice(String price) {
        this.price = price;
        return this;
    }

    public EventData withSessionMediaInfo(MediaInfo sessionMediaInfo) {
        this.sessionMediaInfo = sessionMediaInfo;
        return this;
    }

    public EventType getEventType() {
        return eventType;
    }

    public void setEventType(EventType eventType) {
        this.eventType = eventType;
    }

    public Integer getSequentialEventId() {
        return sequentialEventId;
    }

    public void setSequentialEventId(Integer sequentialEventId) {
        this.sequentialEventId = sequentialEventId;
    }

    public Integer getSequentialSessionId() {
        return sequentialSessionId;
    }

    public void setSequentialSessionId(Integer sequentialSessionId) {
        this.sequentialSessionId = sequentialSessionId;
    }

    public String getExternalEventType() {
        return externalEventType;
    }

    public void setExternalEventType(String externalEventType) {
        this.externalEventType = externalEventType;
    }

    public Long getEventTime() {
        return eventTime;
    }

    public void setEventTime(Long eventTime) {
        this.eventTime = eventTime;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public void setPayload(Map<String, String> payload) {
        this.payload = payload;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public MediaInfo getSessionMediaInfo() {
        return sessionMediaInfo;
    }

    public void setSessionMediaInfo(MediaInfo sessionMediaInfo) {
        this.sessionMediaInfo = sessionMediaInfo;
    }

    /**
     * Null ordering: a null argument sorts before this, and a null id sorts before any set id,
     * whichever side it is on.
     */
    public int compareSequentialEventId(EventData that) {
        // For example, ids 3 and 7 give a negative result, null against 5 gives -1, and 5 against
        // null gives 1.
        if (that == null) return 1;
        if (this.sequentialEventId == null && that.sequentialEventId == null) return 0;
        if (this.sequentialEventId == null) return -1;
        if (that.sequentialEventId == null) return 1;
        // Integer.compareTo avoids the overflow that subtracting two ids could cause.
        return this.sequentialEventId.compareTo(that.sequentialEventId);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        EventData eventTO = (EventData) o;

        // Each nullable field matches when both sides are null or when equals agrees. eventType is
        // compared by reference.
        return (sequentialEventId != null ? sequentialEventId.equals(eventTO.sequentialEventId) : eventTO.sequentialEventId == null)
                && (sequentialSessionId != null ? sequentialSessionId.equals(eventTO.sequentialSessionId) : eventTO.sequentialSessionId == null)
                && eventType == eventTO.eventType
                && (externalEventType != null ? externalEventType.equals(eventTO.externalEventType) : eventTO.externalEventType == null)
                && (eventTime != null ? eventTime.equals(eventTO.eventTime) : eventTO.eventTime == null)
                && (payload != null ? payload.equals(eventTO.payload) : eventTO.payload == null)
                && (currency != null ? currency.equals(eventTO.currency) : eventTO.currency == null)
                && (price != null ? price.equals(eventTO.price) : eventTO.price == null)
                && !(sessionMediaInfo != null ? !sessionMediaInfo.equals(eventTO.sessionMediaInfo) : eventTO.sessionMediaInfo != null);

    }

    @Override
    public int hashCode() {
        // Mixes the same nine fields as equals, in field order, with the multiply-by-31 step, so
        // equal objects always get equal hashes. Int overflow simply wraps.
        int result = sequentialEventId != null ? sequentialEventId.hashCode() : 0;
        result = 31 * result + (sequentialSessionId != null ? sequentialSessionId.hashCode() : 0);
        result = 31 * result + (eventType != null ? eventType.hashCode() : 0);
        result = 31 * result + (externalEventType != null ? externalEventType.hashCode() : 0);
        result = 31 * result + (eventTime != null ? eventTime.hashCode() : 0);
        result = 31 * result + (payload != null ? payload.hashCode() : 0);
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        result = 31 * result + (price != null ? price.hashCode() : 0);
        result = 31 * result + (sessionMediaInfo != null ? sessionMediaInfo.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        // Labels the output EventTO and quotes only the string fields. The insert task's log
        // messages use this text.
        return "EventTO{" +
                "sequentialEventId=" + sequentialEventId +
                ", sequentialSessionId=" + sequentialSessionId +
                ", eventType=" + eventType +
                ", externalEventType='" + externalEventType + '\'' +
                ", eventTime=" + eventTime +
                ", payload=" + payload +
                ", currency='" + currency + '\'' +
                ", price='" + price + '\'' +
                ", sessionMediaInfo=" + sessionMediaInfo +
                '}';
    }

}
