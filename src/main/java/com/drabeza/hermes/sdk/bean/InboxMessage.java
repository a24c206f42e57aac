package com.drabeza.hermes.sdk.bean;

import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;

/**
 * A message of the user's inbox, as listed by the server (snake_case JSON), kept in the local
 * inboxMessage table and sent back when its status changes. Two messages are equal when their
 * ids are.
 */
public class InboxMessage {

	private String inboxMessageId;
	private String alert;
	private InboxMessageStatusEnum status;
	/**
	 * Boxed: null when no time was given, so check before unboxing.
	 */
	private Long insertedTime;
	private Long expirationTime;
	private String extraAttribute;
	private boolean isSynchronized;

	public String getInboxMessageId() {
		return inboxMessageId;
	}

	public void setInboxMessageId(String inboxMessageId) {
		this.inboxMessageId = inboxMessageId;
	}

	public String getAlert() {
		return alert;
	}

	public void setAlert(String alert) {
		this.alert = alert;
	}

	public InboxMessageStatusEnum getStatus() {
		return status;
	}

	public void setStatus(InboxMessageStatusEnum status) {
		this.status = status;
	}

	public Long getInsertedTime() {
		return insertedTime;
	}

	public void setInsertedTime(Long insertedTime) {
		this.insertedTime = insertedTime;
	}

	public Long getExpirationTime() {
		return expirationTime;
	}

	public void setExpirationTime(Long expirationTime) {
		this.expirationTime = expirationTime;
	}

	public String getExtraAttribute() {
		return extraAttribute;
	}

	public void setExtraAttribute(String extraAttribute) {
		this.extraAttribute = extraAttribute;
	}

	public void setIsSynchronized(boolean isSynchronized) {
		this.isSynchronized = isSynchronized;
	}

	@Override
	public boolean equals(Object other) {
		// Only the id counts; status, times and the sync flag are ignored, so an updated copy
		// equals the stored message.
		return other instanceof InboxMessage && inboxMessageId != null
				&& inboxMessageId.equals(((InboxMessage) other).inboxMessageId);
	}

	@Override
	public int hashCode() {
		// Hashes the id alone, matching equals; a null id hashes to 0.
		return inboxMessageId == null ? 0 : inboxMessageId.hashCode();
	}
}
