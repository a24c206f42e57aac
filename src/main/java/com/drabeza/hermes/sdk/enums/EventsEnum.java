/*
 * Event kinds; ActivityController marks stored failed open requests with OPEN.
 */
package com.drabeza.hermes.sdk.enums;

public enum EventsEnum {
	 
	INSTALL, UPDATE, OPEN, PUSH_RECEIVED, PUSH_OPEN, FEEDBACK, CARRIER_BILLING, GOOGLE_PLAY_BILLING, TRACK_EVENT;

}
