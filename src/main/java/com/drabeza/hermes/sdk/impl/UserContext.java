/*
 * Keeps state shared across the SDK. The application context, server url and application id live
 * in static fields that the controllers read, while each instance carries a MID object and its
 * JSON form loaded through MIDDao. The four-argument constructor saves the settings to the
 * "mypref" preferences, and setUserContextVariables later restores the statics from there.
 */
package com.drabeza.hermes.sdk.impl;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.hermes.sdk.bean.MID;
import com.drabeza.hermes.sdk.impl.dao.ComplexPreferences;
import com.drabeza.hermes.sdk.impl.dao.MIDDao;
import com.drabeza.hermes.sdk.impl.util.Config;

public class UserContext {

	/**
	 * Static, and set from getApplicationContext in both constructors, so it holds the application
	 * context rather than an Activity.
	 */
	private static Context context;
	public static String url;
	public static String applicationId;
	private MID mid;
	private String midJson;

	public UserContext(Context context) {
		
		UserContext.setContext(context.getApplicationContext());
		mid = MIDDao.getMID(context,false);
		midJson = MIDDao.getMIDJson(context);
		
	}

	public UserContext(Context context, String appId, String senderId,
			boolean sandbox) {
		UserContext.setContext(context.getApplicationContext());
		UserContext.applicationId = appId;
		SharedPreferences preferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);

		//save settings
		preferences.edit().putString("applicationId", appId).commit();
		
		preferences.edit().putString("senderId", senderId).commit();
		
		if (sandbox) {
			preferences.edit().putString("url", "http://homolog.hermes.example:4767/api").commit();
			url = "http://homolog.hermes.example:4767/api";
		} else {
			preferences.edit().putString("url", Config.urlHermesProd).commit();
			url = Config.urlHermesProd;
		}

		// The MID is built once the url is set, so a first MID in sandbox says so.
		ComplexPreferences mcPrefs = ComplexPreferences.getComplexPreferences(context, "mypref",
				Context.MODE_PRIVATE);
		// mid is still null at this point in this constructor, so the MID and its JSON are always
		// loaded here.
		if ((mcPrefs != null && mcPrefs.getObject("mid", MID.class) == null) || mid == null) {
			mid = MIDDao.getMID(context,false);
		}
		if (midJson == null) {
			midJson = MIDDao.getMIDJson(context);
		}

	}

	public static Context getContext() {
		return context;
	}

	public static void setContext(Context context) {
		UserContext.context = context;
	}

	public MID getMid() {
		return mid;
	}

	public void setMid(MID mid) {
		this.mid = mid;
	}

	public String getMidJson() {
		return midJson;
	}

	public void setMidJson(String midJson) {
		this.midJson = midJson;
	}

	
	/**
	 * Refills url and applicationId from "mypref" when either static is null; url falls back to
	 * Config.urlHermesProd and applicationId to null. Needs getContext() to have been set by a
	 * UserContext built earlier in the process.
	 */
	public static void setUserContextVariables() {
		if (UserContext.url == null || UserContext.applicationId == null) {
			SharedPreferences preferences = UserContext.getContext().getSharedPreferences("mypref", Context.MODE_PRIVATE);
			if (UserContext.url == null) {
				UserContext.url = preferences.getString("url", Config.urlHermesProd);
			}
			if (UserContext.applicationId == null) {
				UserContext.applicationId = preferences.getString("applicationId", null);
			}
		}
	}
	
	
	public static boolean inSandbox(){
		// Exact string match against the sandbox url; a null url gives false.
		if ("http://homolog.hermes.example:4767/api".equals(UserContext.url)){
			return true;
		}
		else return false;
	}
	
}
