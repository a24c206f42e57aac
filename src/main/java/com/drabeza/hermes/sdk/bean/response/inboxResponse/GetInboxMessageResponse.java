package com.drabeza.hermes.sdk.bean.response.inboxResponse;

import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;

/**
 * This is the message object returned when a get message is called.
 * This message holds the information of the message itself plus also its unique id and status.
 */
public class GetInboxMessageResponse {
	
	/**
	 * status of the response
	 */
	private String statusCode;
	
	/**
	 * message of the response
	 */
	private String statusMessage;
	
	/**
	 * unique id
	 */
	private String inboxMessageId;
	
	/**
	 * message to be shown
	 */
	private String 	alert;
	
	/**
	 * status of the message (unread, read or deleted)
	 */
	private InboxMessageStatusEnum status;
	
	/**
	 * Time to be shown on display
	 */
	private Long insertedTime;
	
	/**
	 * Time when this message will be removed
	 */
	private Long expirationTime;
	
	/**
	 * Extra attributes in JSON format 
	 * {"key1": "value1", "key2": "value2", "key3": "value3"}
	 */
	private String extraAttributes;



	/**
	 * The status message.
	 *
	 * @return the statusMessage
	 */
	public String getStatusMessage() {
		return statusMessage;
	}



	/**
	 * The status message.
	 *
	 * @param statusMessage the statusMessage to set
	 */
	public void setStatusMessage(String statusMessage) {
		this.statusMessage = statusMessage;
	}



	/**
	 * The status code.
	 *
	 * @return the statusCode
	 */
	public String getStatusCode() {
		return statusCode;
	}



	/**
	 * The status code.
	 *
	 * @param statusCode the statusCode to set
	 */
	public void setStatusCode(String statusCode) {
		this.statusCode = statusCode;
	}



	/**
	 * Returns the unique identifier of a message.
	 *
	 * @return the inboxMessageId
	 */
	public String getInboxMessageId() {
		return inboxMessageId;
	}



	/**
	 * Unique identifier of a message.
	 *
	 * @param inboxMessageId the inboxMessageId to set
	 */
	public void setInboxMessageId(String inboxMessageId) {
		this.inboxMessageId = inboxMessageId;
	}



	/**
	 * Return the message to be shown.
	 *
	 * @return the alert
	 */
	public String getAlert() {
		return alert;
	}



	/**
	 * Set the message.
	 *
	 * @param alert the alert to set
	 */
	public void setAlert(String alert) {
		this.alert = alert;
	}



	/**
	 * Status of message (unread, read or deleted)
	 *
	 * @return the status
	 */
	public InboxMessageStatusEnum getStatus() {
		return status;
	}



	/**
	 * Status of message (unread, read or deleted)
	 *
	 * @param status the status to set
	 */
	public void setStatus(InboxMessageStatusEnum status) {
		this.status = status;
	}



	/**
	 * Time to be shown on display
	 *
	 * @return the insertedTime
	 */
	public Long getInsertedTime() {
		return insertedTime;
	}



	/**
	 * Time to be shown on display
	 *
	 * @param insertedTime the insertedTime to set
	 */
	public void setInsertedTime(Long insertedTime) {
		this.insertedTime = insertedTime;
	}



	/**
	 * Time when this message will be removed
	 *
	 * @return the expirationTime
	 */
	public Long getExpirationTime() {
		return expirationTime;
	}



	/**
	 * Time when this message will be removed
	 *
	 * @param expirationTime the expirationTime to set
	 */
	public void setExpirationTime(Long expirationTime) {
		this.expirationTime = expirationTime;
	}



	/**
	 * Extra attributes in JSON format 
	 * {"key1": "value1", "key2": "value2", "key3": "value3"}
	 *
	 * @return the extraAttributes
	 */
	public String getExtraAttributes() {
		return extraAttributes;
	}



	/**
	 * Extra attributes in JSON format 
	 * {"key1": "value1", "key2": "value2", "key3": "value3"}
	 *
	 * @param extraAttributes the extraAttributes to set
	 */
	public void setExtraAttributes(String extraAttributes) {
		this.extraAttributes = extraAttributes;
	}



	@Override
	public String toString() {
		// Labels the output "InboxMessage" rather than the class name; statusCode and the times
		// are printed unquoted.
		return "InboxMessage{"
				+ "statusCode=" + statusCode
				+ ", statusMessage='" + statusMessage + '\''
				+ ", inboxMessageId='" + inboxMessageId + '\''
				+ ", alert='" + alert + '\''
				+ ", status='" + status + '\''
				+ ", insertedTime=" + insertedTime
				+ ", expirationTime=" + expirationTime
				+ ", extraAttributes='" + extraAttributes + '\''
				+ '}';
	}

}
