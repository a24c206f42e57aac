/*
 * Shows the About screen with the app's version name, read from the package manager. It also
 * reports the screen's visible lifetime to the Hermes SDK, KiwiPlugin and EasyTracker from onStart
 * and onStop.
 */
package com.drabeza.playkids.activities;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.playkids.KiwiPlugin;
import com.drabeza.playkids.R;
import com.drabeza.playkids.utils.LogUtils;

/**
 * Activity that represents the About screen. Reachable through the menu of Help screen
 */
public class AboutActivity extends Activity {
	
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	private TextView tvVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about_layout);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		// If reading the package info or finding the view fails, the error is logged and the
		// version text stays as the layout defines it.
		try {
			//get version
			PackageInfo pInfo =getPackageManager().getPackageInfo(getPackageName(), 0);
			tvVersion = (TextView) findViewById(R.id.about_layout_version);
			tvVersion.setText(pInfo.versionName);
		} catch (Exception e) {
			LogUtils.e(this, "Error on AboutActivity", e);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// Sessions start each time the screen becomes visible; onStop ends the Kiwi session and
		// the EasyTracker activity.
		hermesSDK.startSession(this);
		KiwiPlugin.instance().startSession(this);
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		
		KiwiPlugin.instance().stopSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}
}
