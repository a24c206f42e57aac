package com.drabeza.playkids.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.drabeza.hermes.sdk.services.HermesSDKGCMIntentService;

/**
 * Hands each GCM push to both push services, Kiwi's (as this app extends it) and Hermes', keeping
 * the device awake until each is done.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, new Intent(intent).setClass(context, CustomKiwiGCMIntentService.class));
		startWakefulService(context, new Intent(intent).setClass(context, HermesSDKGCMIntentService.class));
	}
}
