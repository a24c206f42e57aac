/*
 * Stand-in for Google Cloud Messaging (served only from Google's own repository). Registration
 * gives a token made on this machine from the sender ids; a message whose intent names no
 * "message_type" is a plain data message, "gcm".
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;
import java.util.UUID;

public class GoogleCloudMessaging {

	private static final GoogleCloudMessaging instance = new GoogleCloudMessaging();

	public static GoogleCloudMessaging getInstance(Context context) {
		return instance;
	}

	/**
	 * Never needs a network; GCM throws SERVICE_NOT_AVAILABLE without one.
	 */
	public String register(String... senderIds) throws IOException {
		if (senderIds == null || senderIds.length == 0 || senderIds[0] == null || senderIds[0].isEmpty()) {
			throw new IOException("INVALID_SENDER");
		}
		return "gcm-" + String.join("-", senderIds) + "-" + UUID.randomUUID();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? "gcm" : type;
	}
}
