package com.drabeza.playkids.receivers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabeza.playkids.R;
import com.drabeza.playkids.UnityPlayerActivity;
import com.drabeza.playkids.asynctasks.CarrierSubscriptionAsyncTask;
import com.drabeza.playkids.enums.Product;

import org.apache.commons.lang3.StringUtils;

public class SMSSentReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String sku = "";
		if (intent != null && intent.hasExtra("sku")) {
			sku = intent.getExtras().getString("sku");
		}
		// Success needs RESULT_OK and a non-blank "sku"; a sent SMS without a sku takes the
		// failure branch.
		if (getResultCode() == Activity.RESULT_OK && StringUtils.isNotBlank(sku)) {
			UnityPlayerActivity.SendMessageToUnity("CarrierIABManager", "SmsSucceededEvent", "");
			(new CarrierSubscriptionAsyncTask(context, sku, true)).execute();
		}
		else if (Product.PLAY_KIDS.name().equalsIgnoreCase(context.getString(R.string.PRODUCT))) {
			// Failure reaches Unity only when the PRODUCT resource is PLAY_KIDS; other products
			// stay silent.
			UnityPlayerActivity.SendMessageToUnity("CarrierIABManager","SmsFailedEvent", "sms failed");
		}
	}
	
}
