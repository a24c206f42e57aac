package com.drabeza.hermes.sdk.bean.response.inboxResponse;

import com.drabeza.hermes.sdk.bean.InboxMessage;

import java.util.List;

/**
 * The inbox messages the server listed.
 */
public class ListInboxMessagesResponse {

	/**
	 * Null when the answer has no elements; check before iterating.
	 */
	private List<InboxMessage> elements;

	public List<InboxMessage> getElements() {
		return elements;
	}
}
