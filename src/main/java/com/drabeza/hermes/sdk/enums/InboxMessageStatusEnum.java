package com.drabeza.hermes.sdk.enums;

/**
 * The inbox message status enum.
 * Indicate the status of a message of MessageInbox.
 */
public enum InboxMessageStatusEnum {

	/**
	 * The message was read.
	 */
	READ,

	/**
	 * The message was not read
	 */
	UNREAD,

	/**
	 * The message was deleted
	 */
	DELETED;
}
