package com.drabeza.playkids.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.drabeza.playkids.ScenarioPlugin;

public class ScenarioSyncReceiver extends BroadcastReceiver {

	public ScenarioSyncReceiver() {
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.w("ScenarioPlugin",
				"RECEIVED!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		
		// Every broadcast triggers a sync, whatever its action or extras.
		ScenarioPlugin.instance().synchronizeScenario();
	}

}
