/*
 * Caches a MID object in the mypref preferences under the key mid through ComplexPreferences.
 * getMID returns the stored copy, or builds one from DeviceInformation with the current sandbox
 * flag and saves it when nothing is stored or forceReload is true; getMIDJson serializes that
 * result with Gson and returns null only when getMID does.
 */
package com.drabeza.hermes.sdk.impl.dao;

import android.content.Context;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.util.DeviceInformation;

public class MIDDao {	
	
	public static void saveMID(Context context, MID mid){
		final ComplexPreferences complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref",
				Context.MODE_PRIVATE);
		
		complexPreferences.putObject("mid", mid);
		complexPreferences.commit();		
	}
	
	public static MID getMID(Context context, boolean forceReload) {
		ComplexPreferences complexPreferences = null;
		MID mid = null;
		
		complexPreferences = ComplexPreferences.getComplexPreferences(context, "mypref",
				Context.MODE_PRIVATE);
		if (complexPreferences != null)
			mid = complexPreferences.getObject("mid", MID.class);
		
		// forceReload rebuilds even when a copy exists, overwriting the stored object.
		if (mid == null || forceReload) {
			mid = new DeviceInformation().getData(context, isSandbox(), null);
			saveMID(context, mid);
		}
		return mid;
	}
	
	public static String getMIDJson(Context context){
		String midJson = null;
		
		MID mid = getMID(context, false);
		if (mid != null) {
			Gson gson = new Gson();
			midJson = gson.toJson(mid);			
		}
		
		return midJson;
	}
	
    public static boolean isSandbox(){
    	// Sandbox mode holds only while the configured URL is the sandbox URL UserContext sets.
    	return UserContext.inSandbox();
    }	
}
