/*
 * Stand-in for the Apsalar analytics SDK. No session ever runs, so the session id is "NONE";
 * events are printed.
 */
package com.apsalar.sdk;

import org.json.JSONObject;

public class Apsalar {

	public static String getSessionId() {
		return "NONE";
	}

	public static void event(String name, JSONObject attributes) {
		System.out.println("Apsalar event " + name + " " + attributes);
	}
}
