/*
 * Starts the Unity player activity from an alternate launcher icon. onCreate records the
 * subclass's icon name with AnalyticsManager, passes the subclass's URL scheme as an intent extra,
 * and finishes itself so no screen of its own stays on the back stack.
 */
package com.drabeza.playkids.activities.alternativeLaunchers;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.drabeza.playkids.UnityPlayerActivity;
import com.drabeza.playkids.analytics.AnalyticsManager;

/**
 * 
 * BaseClass for alternative launcher activities
 *
 */
public abstract class AbstractLauncherActivity extends Activity {

	/**
	 * Extra key under which the launching scheme reaches UnityPlayerActivity.
	 */
	public static final String ALT_LAUNCHER_SCHEME_KEY = "ALT_LAUNCHER_SCHEME";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		AnalyticsManager.setIconUsedToOpen(getIconName());
		
		Intent intent = new Intent(AbstractLauncherActivity.this, UnityPlayerActivity.class);
		intent.putExtra(ALT_LAUNCHER_SCHEME_KEY, getLauncherUrlScheme());
		
		super.startActivity(intent);
		super.finish();
	}
	
	protected abstract String getLauncherUrlScheme();
	protected abstract String getIconName();

}
