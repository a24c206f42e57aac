/*
 * Shows a full-screen confirmation screen whose title text comes from the TITLE_KEY string extra
 * of the launching intent; both feedback screens open it after a successful send. While it is
 * visible, it starts the Hermes and Kiwi sessions and reports its start and stop to EasyTracker.
 */
package com.drabeza.playkids.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.playkids.KiwiPlugin;
import com.drabeza.playkids.R;

public class MessageActivity extends Activity {

	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	/**
	 * Intent extra under which callers pass the title string; without it the layout's own title
	 * text is left as is.
	 */
	public static final String TITLE_KEY = "TITLE_KEY";
	private TextView tvTitle;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.message_layout);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		
		final Intent intent = getIntent();

		// The title view is looked up only when the extra is present, so tvTitle stays null on a
		// plain launch.
		if (intent != null && intent.hasExtra(TITLE_KEY)) {
			tvTitle = (TextView) findViewById(R.id.message_layout_title);
			tvTitle.setText(intent.getStringExtra(TITLE_KEY));
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		hermesSDK.startSession(this);
		KiwiPlugin.instance().startSession(this);
		EasyTracker.getInstance(this).activityStart(this);
	}
	
	@Override
    protected void onStop() {
	    super.onStop();
	    // Only the Kiwi session and the tracker are stopped here; the Hermes session has no
	    // matching stop call in this class.
	    KiwiPlugin.instance().stopSession(this);
	    EasyTracker.getInstance(this).activityStop(this);
    }
}
