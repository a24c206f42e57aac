/*
 * Launcher entry that opens the playground scheme and reports its icon as "Playground".
 */
package com.drabeza.playkids.activities.alternativeLaunchers;

public class PlaygroundLauncherActivity extends AbstractLauncherActivity {

	@Override
	protected String getLauncherUrlScheme() {
		return "playkids://playground";
	}

	@Override
	protected String getIconName() {
		return "Playground";
	}

}
