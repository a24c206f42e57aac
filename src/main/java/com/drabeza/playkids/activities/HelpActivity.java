/*
 * Presents four tappable rows that open the FAQ, fault report, suggestions and About screens, and
 * logs which one was opened as an analytics event. The country code received in this activity's
 * own intent is forwarded only to the FAQ screen. onStart and onStop report the screen's visible
 * lifetime to the Hermes SDK, KiwiPlugin and EasyTracker.
 */
package com.drabeza.playkids.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.google.analytics.tracking.android.EasyTracker;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.playkids.FeedbackPlugin;
import com.drabeza.playkids.KiwiPlugin;
import com.drabeza.playkids.R;
import com.drabeza.playkids.analytics.AnalyticsManager;
import com.drabeza.playkids.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

/**
 * Activity that shows the Help menu, leading to the FAQ, Report Faults, Suggestions and About screens
 */
public class HelpActivity extends Activity implements View.OnClickListener {
	
	private LinearLayout llFaq;
	private LinearLayout llReportFaults;
	private LinearLayout llSuggestions;
	private LinearLayout llAbout;
	
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_layout);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		
		// Every row uses this activity as its listener, and onClick tells them apart by comparing
		// view ids.
		llFaq = (LinearLayout) findViewById(R.id.help_layout_faq);
		llFaq.setOnClickListener(this);
		
		llReportFaults = (LinearLayout) findViewById(R.id.help_layout_report_faults);
		llReportFaults.setOnClickListener(this);
		
		llSuggestions = (LinearLayout) findViewById(R.id.help_layout_suggestions);
		llSuggestions.setOnClickListener(this);
		
		llAbout = (LinearLayout) findViewById(R.id.help_layout_about);
		llAbout.setOnClickListener(this);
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

		KiwiPlugin.instance().stopSession(this);
		EasyTracker.getInstance(this).activityStop(this);
	}

	@Override
	public void onClick(View v) {
		
		// Stays null when the clicked view matches none of the rows, and that skips the analytics
		// call below.
		String eventId = null;
		
		// Built before the id checks and carrying the country code for the FAQ branch; the other
		// branches replace it with a fresh intent that has no extras.
		Intent intent = new Intent(HelpActivity.this, FAQActivity.class);
		intent.putExtra(FeedbackPlugin.COUNTRY_CODE, getIntent().getExtras().getString(FeedbackPlugin.COUNTRY_CODE));
		LogUtils.d(this, "ContryCode: " + getIntent().getExtras().getString(FeedbackPlugin.COUNTRY_CODE));
		
		if(v.getId() == llFaq.getId()){
			eventId = "FAQ opened";
			startActivity(intent);
		} else if(v.getId() == llReportFaults.getId()){
			eventId = "Report bug opened";
			intent = new Intent(HelpActivity.this, ReportFaultsActivity.class);
			startActivity(intent);
		} else if(v.getId() == llSuggestions.getId()){
			eventId = "Suggestions opened";
			intent = new Intent(HelpActivity.this, SuggestionsActivity.class);
			startActivity(intent);
		} else if(v.getId() == llAbout.getId()){
			eventId = "About opened";
			intent = new Intent(HelpActivity.this, AboutActivity.class);
			startActivity(intent);
		}
		
		// Sends the event to analytics
		if (StringUtils.isNotBlank(eventId)) {
			// getCurrentProductMask turns the PRODUCT string resource into the bit mask that
			// logEvent receives along with the product constant.
			int currentProductMask = AnalyticsManager.getCurrentProductMask(this.getResources().getString(R.string.PRODUCT));
			// Logged to Flurry only when this build's PRODUCT string is one of the Ideas Kids products.
			AnalyticsManager.logEvent(eventId, AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_IDEAS_KIDS);
		}
	}
}
