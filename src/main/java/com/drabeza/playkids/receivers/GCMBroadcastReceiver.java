package com.drabeza.playkids.receivers;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.drabeza.hermes.sdk.services.HermesSDKGCMIntentService;

/**
 * Hands each GCM push to its push service, keeping the device awake until it is done: Hermes' pushes
 * (those carrying its "t" id) to Hermes, the others to Kiwi's, as this app extends it.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		boolean hermesPush = intent.hasExtra(HermesSDKGCMIntentService.INTENT_T_PARAMETER);
		// The copy keeps the push's extras and leaves the broadcast intent as it came; the chosen
		// service must call completeWakefulIntent to release the wake lock.
		startWakefulService(context, new Intent(intent).setClass(context,
				hermesPush ? HermesSDKGCMIntentService.class : CustomKiwiGCMIntentService.class));
	}
}
