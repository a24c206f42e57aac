package com.drabeza.playkids.receivers;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.drabeza.kiwi.sdk.push.GCMIntentService;

/**
 * Forwards a push to the parent handler only if it passes the payload check and the stored opt-in.
 */
public class CustomKiwiGCMIntentService extends GCMIntentService {

	private static final String ALLOW_PUSH_NOTIFICATIONS = "ALLOW_PUSH_NOTIFICATIONS";
	
	public CustomKiwiGCMIntentService() {
		super();
	}
	
	public SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences("playkids", Context.MODE_PRIVATE);
    }
	
	@Override
	protected void onHandleIntent(Intent intent) {
		
		// A missing preference counts as enabled (default 1).
		int enable = getSharedPreferences(getApplicationContext()).getInt(ALLOW_PUSH_NOTIFICATIONS, 1);
		
		Log.d("[CustomKiwiGCMIntentService]", "Start");
		
		/* Pushes with extras but without a "mov" payload are ignored */
        if(intent!= null && intent.getExtras()!=null && !intent.getExtras().isEmpty()) {
        	String custom = intent.getExtras().getString("mov");
        	// An intent with no extras skips this check and still reaches the opt-in test below.
        	if(TextUtils.isEmpty(custom)) {
        		return ;
        	}
        }
        
        Log.d("[CustomKiwiGCMIntentService]", "ALLOW_PUSH_NOTIFICATIONS: " + enable);
        
		// Only the exact value 1 forwards; 0 or any other stored number drops the push.
		if(enable == 1) {
			super.onHandleIntent(intent);
		}
		
	}

}
