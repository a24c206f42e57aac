package com.drabeza.hermes.sdk.bean.response.inboxResponse;

import com.drabeza.hermes.sdk.bean.InboxMessage;

import java.util.List;

/**
 * Answer of an inbox update: status code 0 when every message was applied, else the messages
 * that were not.
 */
public class UpdateInboxResponse {

	private Integer statusCode;
	/**
	 * Holds the messages not applied; meaningful only when the status code is not 0.
	 */
	private List<InboxMessage> elements;

	public Integer getStatusCode() {
		return statusCode;
	}

	public List<InboxMessage> getElements() {
		return elements;
	}
}
