/*
 * Launcher entry that opens the app at the subscription scheme and reports its icon as "Parents".
 */
package com.drabeza.playkids.activities.alternativeLaunchers;

public class ParentsLauncherActivity extends AbstractLauncherActivity {
	
	public static final String SUBSCRIPTION_URL_SCHEME = "playkids://subscription";

	@Override
	protected String getLauncherUrlScheme() {
		return SUBSCRIPTION_URL_SCHEME;
	}

	@Override
	protected String getIconName() {
		return "Parents";
	}

}
