/*
 * Runs in the background after a carrier subscription starts. It clears any stored PIN, flags a
 * popup for the next app open, then polls shared preferences for a PIN that is written elsewhere.
 * Once a PIN appears, it submits the PIN through CarrierIABPlugin by the SMS flow or the plain
 * flow. It then logs a Flurry event for either the received outcome or the timed-out outcome.
 */
package com.drabeza.playkids.asynctasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.drabeza.playkids.CarrierIABPlugin;
import com.drabeza.playkids.R;
import com.drabeza.playkids.analytics.AnalyticsManager;
import com.drabeza.playkids.utils.LogUtils;

import org.apache.commons.lang3.StringUtils;

public class CarrierSubscriptionAsyncTask extends AsyncTask<Void, Void, Void> {

	public static final String SP_CB_SHOW_POPUP_ON_NEXT_OPEN = "SP_CB_SHOW_POPUP_ON_NEXT_OPEN";
	
	private Context context;
	private String sku;
	private boolean smsFlow;
	
	public CarrierSubscriptionAsyncTask(Context context, String sku, boolean smsFlow){
		this.context = context;
		this.sku = sku;
		this.smsFlow = smsFlow;
	}
	
	@Override
	protected Void doInBackground(Void... params) {
		try {
			int currentProductMask = 
				AnalyticsManager.getCurrentProductMask(context.getResources().getString(R.string.PRODUCT));
			
			AnalyticsManager.logEvent("CF2_PROCESSING", AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_PLAYKIDS);
			
			SharedPreferences pref = context.getSharedPreferences("mypref", 0);
            SharedPreferences.Editor editor = pref.edit();
            // Without this removal, a PIN left from an earlier attempt would end the polling loop
            // at once.
            editor.remove("carrierBillingPinCode");
            editor.commit();
            
            SharedPreferences localPref = context.getSharedPreferences("playkids", 0);
            SharedPreferences.Editor localEditor = localPref.edit();
			localEditor.putBoolean(SP_CB_SHOW_POPUP_ON_NEXT_OPEN,true);
			localEditor.commit();
            
            String carrierBillingPinCode = null;
            // Polls up to 360 times, sleeping 5 seconds after each miss, so it waits at most 360 ×
            // 5 s = 1800 s (30 minutes) before giving up.
            for(int i = 1; i <= 360; i++) {
            	carrierBillingPinCode = pref.getString("carrierBillingPinCode", null);
            	if (StringUtils.isNotBlank(carrierBillingPinCode)) {
	            	break;
	            } else {
	            	Thread.sleep(5000);
	            }
            }
            
            // The timeout name is the default and is replaced only when a non-blank PIN was read.
            String eventName = "CF2_PROCESSING_PINCODE_TIMEOUT";
            if (StringUtils.isNotBlank(carrierBillingPinCode)) {
            	eventName = "CF2_PROCESSING_CHECK_AUTH_PINCODE_RECEIVED";
            	
            	if (smsFlow) {
            		CarrierIABPlugin.instance().subscribeSubmitPinCodeByMOFlow(carrierBillingPinCode, sku);
            	} else {
            		CarrierIABPlugin.instance().subscribeSubmitPinCode(carrierBillingPinCode, false);	
            	}
            }
            
            AnalyticsManager.logEvent(eventName, AnalyticsManager.TYPE_FLURRY, currentProductMask, AnalyticsManager.PRODUCT_PLAYKIDS);
		} catch (Exception e) {
			LogUtils.e(context, "Error on CarrierSubscriptionAsyncTask", e);
		}
		
		return null;
	}

}
