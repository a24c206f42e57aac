/*
 * Collects an improvement suggestion, made of a comment and an email that the user types only when
 * no account email is found. onClick checks the fields, shows a progress dialog and serialises app
 * metadata to a JSON string with Gson. It then calls FeedbackPlugin.sendFeedback with a
 * SuggestionEventListener. That listener uses the activity's progressDialog and either shows an
 * error toast, or logs an analytics event, opens MessageActivity titled with the suggestions
 * string, and finishes.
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

public class SuggestionsActivity extends Activity implements View.OnClickListener {

	private IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	private EditText etEmail;
	private EditText etComment;
	private ProgressDialog progressDialog;
	private Button btSend;
	private String email;
	private LinearLayout llEmail;
	/**
	 * True when AccountUtils found a non-blank email; the email field is then hidden, and the
	 * account email is sent as is.
	 */
	private boolean isEmailAccount = false;
	
	/**
	 * Lazily built on the first valid send and kept for later ones.
	 */
	private SuggestionEventListener suggestionEventListener;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.suggestion_layout);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		
		email = AccountUtils.getEmail(this);
		
		if (StringUtils.isNotBlank(email)) {
			isEmailAccount = true;
			llEmail = (LinearLayout)findViewById(R.id.suggestion_layout_ll_email);
			llEmail.setVisibility(View.GONE);
		}
		
		etEmail = (EditText)findViewById(R.id.suggestion_layout_email);
		etComment = (EditText)findViewById(R.id.suggestion_layout_comment);
		btSend = (Button)findViewById(R.id.suggestion_layout_send);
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
			// The typed email replaces the field value only for users without an account email.
			if (!isEmailAccount)
				email = etEmail.getText().toString().trim();
			
			String comment = etComment.getText().toString().trim();
			
			// Either a blank required email or a blank comment blocks the send; for example, a
			// comment of only spaces trims to empty and shows the empty-fields toast.
			if ((!isEmailAccount && StringUtils.isBlank(email)) || StringUtils.isBlank(comment)) {
				Toast.makeText(this, getResources().getString(R.string.empty_fields), Toast.LENGTH_LONG).show();
				return;
			} else if (!isEmailAccount && !RegExpUtils.isValidEmail(email)) {
				Toast.makeText(this, getResources().getString(R.string.invalid_email), Toast.LENGTH_LONG).show();
				return;
			}
			
			// The listener must dismiss this dialog, on success as well as on error.
			progressDialog = ProgressDialog.show(this, null, getResources().getString(R.string.wait));
			
			PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			HashMap<String, String> params = new HashMap<String, String>();
			
			params.put("helpdesk_platform", "TELCEL");
			params.put("app_version_code", String.valueOf(pinfo.versionCode));
			// Marks the comment as an improvement; unlike fault reports, no failure_code is added.
			params.put("comment_type", "improvement");
			
			String userAgent = System.getProperty("http.agent");
			// Null or blank http.agent becomes an empty string before it goes into the map.
			if (!StringUtils.isNotBlank(userAgent))
				userAgent = "";
			
			params.put("user_agent", userAgent);
			
			if (suggestionEventListener == null) suggestionEventListener = new SuggestionEventListener(this);
			
			// Gson turns the map into a JSON object string whose key order follows the HashMap.
			FeedbackPlugin.instance().sendFeedback(3, 3, email, comment, new Gson().toJson(params), suggestionEventListener);
		} catch (Exception ex) {
			LogUtils.e(this, "Error on send suggestion", ex);
		}
	}
	
	/**
	 * Inner listener, so it reaches the activity's progressDialog, resources and finish directly.
	 */
	private class SuggestionEventListener implements EventListener  {

		private static final long serialVersionUID = -5840481574898859148L;
		
		private Activity activity;
		
		public SuggestionEventListener(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		public void handleError() {
			onError();
		}

		@Override
		public void handleSuccess() {
			// Dismisses the dialog, records the suggestions analytics event, then swaps this
			// screen for the confirmation message.
			progressDialog.dismiss();
			
			String product = getResources().getString(R.string.PRODUCT);
			int currentProductMask = AnalyticsManager.getCurrentProductMask(product);
		
			AnalyticsManager.logEvent("Suggestions posted", AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_IDEAS_KIDS);
			
			Intent intent = new Intent(activity, MessageActivity.class);
			intent.putExtra(MessageActivity.TITLE_KEY, getResources().getString(R.string.suggestions));
			startActivity(intent);
			finish();
		}

		@Override
		public int handleTry() {
			// Retry is reported to the user as an error, with 0 returned.
			onError();
			return 0;
		}
		
		public void onError() {
			// The work is posted through runOnUiThread, so it is safe for the caller to use a
			// background thread.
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
