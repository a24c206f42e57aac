/*
 * Shows the FAQ text that matches the country code HelpActivity passes in the intent, with
 * tappable links. It reports the screen's visible lifetime to the Hermes SDK, KiwiPlugin and
 * EasyTracker. onCreate stores the code before calling chooseFAQ, which reads it from the field,
 * so that order matters.
 */
package com.drabeza.playkids.activities;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.playkids.FeedbackPlugin;
import com.drabeza.playkids.KiwiPlugin;
import com.drabeza.playkids.R;
import com.drabeza.playkids.utils.LogUtils;
import com.drabeza.playkids.utils.Utils;

/**
 * Activity that represents the FAQ screen. Reachable through the menu of Help screen
 */
public class FAQActivity extends Activity {
	
	/**
	 * Country codes in the form chooseFAQ appends to faq_message_, so MX would give
	 * faq_message_MX.
	 */
	public static final String BRASIL = "BR";
	public static final String MEXICO = "MX";
	public static final String COLOMBIA = "CO";
	public static final String PANAMA = "PA";
	public static final String ECUADOR = "EC";
	public static final String US = "US";
	
	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	private TextView tvFaqMessage;
	private String code = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.faq_layout);
		// This is read before chooseFAQ builds the resource name from it; if the key is missing,
		// Bundle.getString returns null and the name becomes faq_message_null.
		code = getIntent().getExtras().getString(FeedbackPlugin.COUNTRY_CODE);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		chooseFAQ();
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
	
	/**
	 * Sets the FAQ text for the country code received in the intent
	 */
	public void chooseFAQ(){
		
		LogUtils.i(this, "FAQContryCode: " + code);
		
		tvFaqMessage = (TextView) findViewById(R.id.faq_layout_message); 
		// Asks Utils.getStringByName for the resource named faq_message_ plus the code, so BR
		// gives faq_message_BR, and passes R.string.faq_message as the fallback id.
		tvFaqMessage.setText(Utils.getStringByName(this, "faq_message_" + code, R.string.faq_message));
		// Makes the links inside the FAQ text respond to taps.
		tvFaqMessage.setMovementMethod(LinkMovementMethod.getInstance());
	}
}
