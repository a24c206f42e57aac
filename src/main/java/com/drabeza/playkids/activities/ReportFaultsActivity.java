/*
 * Collects a fault report made of a fault category from a radio group, a free-text comment, and an
 * email that is asked for only when the device account gives none. onClick validates the input,
 * shows a progress dialog, and builds a JSON string of app metadata with Gson. It then passes that
 * string, the email and the comment to FeedbackPlugin.sendFeedback together with a
 * ReportFaultsEventListener. The listener shares progressDialog with the activity and ends the
 * flow in one of two ways: an error toast, or an analytics event followed by MessageActivity and
 * finish().
 */
package com.drabeza.playkids.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.listener.EventListener;
import com.drabeza.playkids.FeedbackPlugin;
import com.drabeza.playkids.KiwiPlugin;
import com.drabeza.playkids.R;
import com.drabeza.playkids.analytics.AnalyticsManager;
import com.drabeza.playkids.utils.AccountUtils;
import com.drabeza.playkids.utils.LogUtils;
import com.drabeza.playkids.utils.RegExpUtils;

import java.util.HashMap;

import org.apache.commons.lang3.StringUtils;

public class ReportFaultsActivity extends Activity implements View.OnClickListener {

	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	private RadioGroup radioGroup;
	private LinearLayout llEmail;
	private EditText etEmail;
	private EditText etComment;
	private Button btSend;
	private ProgressDialog progressDialog;
	private String email;
	/**
	 * Set in onCreate when the account email is non-blank; the email row is then hidden, and
	 * onClick neither reads nor validates the typed email.
	 */
	private boolean isEmailAccount = false;
	
	/**
	 * Created on the first send that passes validation and reused for every later send from this
	 * activity.
	 */
	private ReportFaultsEventListener reportFaultsEventListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_faults_layout);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		
		radioGroup = (RadioGroup)findViewById(R.id.report_faults_layout_radio_group);
		email = AccountUtils.getEmail(this);
		
		if (StringUtils.isNotBlank(email)) {
			isEmailAccount = true;
			llEmail = (LinearLayout)findViewById(R.id.report_faults_layout_ll_email);
			llEmail.setVisibility(View.GONE);
		}
		
		etEmail = (EditText)findViewById(R.id.report_faults_layout_email);
		etComment = (EditText)findViewById(R.id.report_faults_layout_comment);
		
		btSend = (Button)findViewById(R.id.report_faults_layout_send);
		btSend.setOnClickListener(this);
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
		try {
			// getCheckedRadioButtonId returns -1 when nothing is checked, and that counts as an
			// empty field below.
			int radioButtonId = radioGroup.getCheckedRadioButtonId(); 
			
			if (!isEmailAccount) email = etEmail.getText().toString().trim();
			String comment = etComment.getText().toString().trim();
			
			// Example: with no account email, a chosen category and a comment but a blank email
			// field, this branch shows the empty-fields toast and nothing is sent.
			if (radioButtonId == -1 || (!isEmailAccount && StringUtils.isBlank(email)) || StringUtils.isBlank(comment)) {
				Toast.makeText(this, getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
				return;
			} else if (!isEmailAccount && !RegExpUtils.isValidEmail(email)) {
				Toast.makeText(this, getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
				return;
			}
			
			// Shown before the request is made; the listener dismisses it on both success and
			// error.
			progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
			
			// Only versionCode is used, as the app_version_code value.
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("helpdesk_platform", "TELCEL");
			params.put("app_version_code", String.valueOf(pinfo.versionCode));
			params.put("comment_type", "failure");
			
			String value = getRadioButtonValue(radioButtonId);
			
			params.put("failure_code", value);
			
			// Any blank or null http.agent value is replaced by an empty string, so user_agent is
			// always present in the JSON.
			String userAgent = System.getProperty("http.agent");
			if (!StringUtils.isNotBlank(userAgent))
				userAgent = "";
			
			params.put("user_agent", userAgent);
			
			if (reportFaultsEventListener == null)
				reportFaultsEventListener = new ReportFaultsEventListener(this);
			
			// The map becomes a flat JSON object string such as
			// {"comment_type":"failure","failure_code":"C03",...}; its key order follows the
			// HashMap and is not fixed.
			FeedbackPlugin.instance().sendFeedback(3, 3, email, comment, new Gson().toJson(params), reportFaultsEventListener);
		} catch (Exception ex) {
			LogUtils.e(this, "Error on send suggestion", ex);
		}
	}
	
	// Maps the checked radio button to its failure code, "C01" by default
	private String getRadioButtonValue(int radioButtonId) {
		// Button 1 and any other unmatched id fall through to C01; -1 never gets here because
		// onClick rejects it first.
		String value = "C01";
		
		if (radioButtonId == R.id.report_faults_layout_radio_button_2)
			value = "C02";
		else if (radioButtonId == R.id.report_faults_layout_radio_button_3)
			value = "C03";
		else if (radioButtonId == R.id.report_faults_layout_radio_button_4)
			value = "C04";
		else if (radioButtonId == R.id.report_faults_layout_radio_button_5)
			value = "C05";
		
		return value;
	}

	/**
	 * As an inner class it reaches the activity's progressDialog, resources, startActivity and
	 * finish, while the stored activity is used for the intent and for runOnUiThread.
	 */
	private class ReportFaultsEventListener implements EventListener  {

		private static final long serialVersionUID = -5840481574898859148L;
		
		private Activity activity;
		
		public ReportFaultsEventListener(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleError() {
			onError();
		}

		@Override
		public void handleSuccess() {
			// Dismisses the dialog, logs the analytics event under the mask for the current
			// product, then replaces this screen with the confirmation message.
			progressDialog.dismiss();
			
			String product = getResources().getString(R.string.PRODUCT);
			int currentProductMask = AnalyticsManager.getCurrentProductMask(product);
		
			AnalyticsManager.logEvent("Report bug posted", AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_IDEAS_KIDS);
			
			Intent intent = new Intent(activity, MessageActivity.class);
			intent.putExtra(MessageActivity.TITLE_KEY, getResources().getString(R.string.report_fault));
			startActivity(intent);
			finish();
		}

		@Override
		public int handleTry() {
			// A retry callback is handled exactly like an error, and 0 is returned to the caller.
			onError();
			return 0;
		}
		
		public void onError() {
			// The toast and the dismissal are posted to the UI thread, so onError can be invoked
			// from any thread.
			activity.runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					Toast.makeText(activity, getResources().getString(R.string.error), Toast.LENGTH_LONG).show();
					progressDialog.dismiss();
				}
			});
		}
	}
}
