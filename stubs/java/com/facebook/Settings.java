/*
 * Stand-in for the Facebook SDK 3.x install ping. It prints the ping instead of sending it.
 */
package com.facebook;

import android.content.Context;

public class Settings {

	public static void publishInstallAsync(Context context, String applicationId) {
		System.out.println("Facebook publishInstall " + applicationId);
	}
}
