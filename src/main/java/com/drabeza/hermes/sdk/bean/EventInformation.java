package com.drabeza.hermes.sdk.bean;

import com.drabeza.hermes.sdk.enums.EventsEnum;

import java.util.Map;

/**
 * A request kept in the events table for the sync buffer to send again: its type, the url and
 * body as first built, and extra parameters (install only).
 */
public class EventInformation {

	private int id;
	private EventsEnum eventType;
	/**
	 * Kept as first built, so a replay sends the url and body of the original request.
	 */
	private String url;
	private String json;
	/**
	 * Only install events carry extra parameters; for the other types this stays null.
	 */
	private Map<String, Object> extraParameters;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public EventsEnum getEventType() {
		return eventType;
	}

	public void setEventType(EventsEnum eventType) {
		this.eventType = eventType;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getJson() {
		return json;
	}

	public void setJson(String json) {
		this.json = json;
	}

	public Map<String, Object> getExtraParameters() {
		return extraParameters;
	}

	public void setExtraParameters(Map<String, Object> extraParameters) {
		this.extraParameters = extraParameters;
	}
}
