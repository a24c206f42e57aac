/*
 * Gates analytics calls to Flurry and Mixpanel by product. Callers get a product bitmask from
 * getCurrentProductMask and pass it along with the mask of products an event is meant for; the
 * event is sent only when the two share a bit. Init must run first, because it stores the Context
 * used for install date and user lookup, and Mixpanel stays off until it finds a non-blank key.
 * Super properties set through setMixpanelSuperProperty are kept so the media-partner flush can
 * append to them.
 */
package com.drabeza.playkids.analytics;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.mixpanel.android.mpmetrics.MixPanelAndroidPlugin;
import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.playkids.R;
import com.drabeza.playkids.enums.Product;

import java.util.Map;

import org.apache.commons.lang3.StringUtils;

public class AnalyticsManager {
	
	/**
	 * Bit flags for the type argument; of these, the logEvent methods test only TYPE_FLURRY.
	 */
	public static final int TYPE_FLURRY = 1;
	public static final int TYPE_MIXPANEL = 2;

	/**
	 * One bit per product so masks combine. PRODUCT_IDEAS_KIDS is 1|2|4 = 7, so a current mask of
	 * 2 matches it (2 & 7 = 2), while PRODUCT_PLAYKIDS gives 8 & 7 = 0 and is excluded.
	 */
	public static final int PRODUCT_IDEAS_KIDS_BR = 1;
	public static final int PRODUCT_IDEAS_KIDS_CO = 2;
	public static final int PRODUCT_IDEAS_KIDS_MX = 4;
	
	public static final int PRODUCT_IDEAS_KIDS = PRODUCT_IDEAS_KIDS_BR | PRODUCT_IDEAS_KIDS_CO | PRODUCT_IDEAS_KIDS_MX;
	public static final int PRODUCT_PLAYKIDS = 8;
	
	public static Context _context;
	/**
	 * Set true only by Init when the key is non-blank; the Mixpanel methods other than
	 * FlushExternalMediaParterProperty check it before calling the plugin.
	 */
	public static boolean mixpanelInitialized = false;
	/**
	 * Last string registered by setMixpanelSuperProperty; FlushExternalMediaParterProperty appends
	 * a "MediaSource/<partner>;" entry to it and registers the whole string again.
	 */
	static String _superPropertiesToSend = "";
	private static String _iconUsedToOpen="Clarokids";

	/**
	 * Returns the first-install time in milliseconds from PackageInfo, converted to float; returns
	 * 0 if Init has not run or the package lookup fails.
	 */
	public static float GetInstallDate(){
		if (_context != null)
			{
			try {
				return _context.getPackageManager().getPackageInfo(_context.getPackageName(), 0).firstInstallTime;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return 0;
	}
	
	public static void Init(Context context) {
		_context = context;
		String mixpanelKey = context.getResources().getString(R.string.MIXPANEL_KEY);
		if (StringUtils.isNotBlank(mixpanelKey)) {
			InitializeMixpanel(context, mixpanelKey);
			mixpanelInitialized = true;
		}
	}

	private static void InitializeMixpanel(Context context, String token){
		MixPanelAndroidPlugin.Initialize(context, token);
	}
	
	/**
	 * Sends to Flurry only if the product masks overlap and type has the TYPE_FLURRY bit; for
	 * example, a current mask of 8 against 7 gives 0, so nothing is logged.
	 */
	public static void logEvent(String event, int type, int currentProductMask, int productMask) {
		if ((currentProductMask & productMask) != 0)
			logEventFlurry(event, type);
	}

	private static void logEventFlurry(String event, int type) {
		if ((type & TYPE_FLURRY) != 0)
			FlurryAgent.logEvent(event);
	}

	public static void logEvent(String event, Map<String, String> map, int type, int currentProductMask,
			int productMask) {
		if ((currentProductMask & productMask) != 0)
			logEventFlurry(event, map, type);
	}
	
	private static void logEventFlurry(String event, Map<String, String> map, int type) {
		if ((type & TYPE_FLURRY) != 0)
			FlurryAgent.logEvent(event, map);
	}
	
	/**
	 * Starts a Flurry timed event, which logFlurryEndTimedEvent closes when called with the same
	 * name.
	 */
	public static void logFlurryTimedEvent(String eventName, int currentProductMask, int productMask) {
		if ((currentProductMask & productMask) != 0)
			FlurryAgent.logEvent(eventName, true);
	}
	
	public static void logFlurryTimedEvent(String eventName, Map<String, String> map, int currentProductMask, int productMask) {
		if ((currentProductMask & productMask) != 0)
			FlurryAgent.logEvent(eventName, map, true);
	}
	
	public static void logFlurryEndTimedEvent(String eventName, int currentProductMask, int productMask) {
		if ((currentProductMask & productMask) != 0)
			FlurryAgent.endTimedEvent(eventName);
	}
	
	public static void setMixpanelSuperPropertyOnce(String properties, int currentProductMask, int productMask){
		if (mixpanelInitialized && ((currentProductMask & productMask) != 0))
			MixPanelAndroidPlugin.RegisterSuperPropertiesOnce(properties);
	}
	
	public static void setMixpanelSuperProperty(String properties, int currentProductMask, int productMask){
		if (mixpanelInitialized && ((currentProductMask & productMask) != 0)) {
			// Stored before registering so that a later media-partner flush builds on these
			// properties instead of an empty string.
			_superPropertiesToSend = properties;
			MixPanelAndroidPlugin.RegisterSuperProperties(_superPropertiesToSend);
		}
	}
	
	/**
	 * With a Hermes user, appends the partner id, or "organic" when that id is null, to the stored
	 * properties. It registers the stored string whether or not a user exists, and logs runtime
	 * exceptions instead of throwing them.
	 */
	public static void FlushExternalMediaParterProperty() {
		try {
			String partner;
			if (HermesSDKFactory.getHermesSDK().getUser(_context) != null) {
				partner = "organic";
				if (HermesSDKFactory.getHermesSDK().getUser(_context).getExternalMediaPartnerId() != null)
					partner = HermesSDKFactory.getHermesSDK().getUser(_context).getExternalMediaPartnerId();
				
				AnalyticsManager._superPropertiesToSend += "MediaSource/" + partner + ";";			
			}
			MixPanelAndroidPlugin.RegisterSuperProperties(AnalyticsManager._superPropertiesToSend);
		} catch (RuntimeException e) {
			Log.d("mixpanel debug", "error on mixpanel register super");
		}
	};
	
	public static void setMixpanelExtraProperties(String properties, int currentProductMask, int productMask){
		if (mixpanelInitialized && ((currentProductMask & productMask) != 0))
			MixPanelAndroidPlugin.RegisterMixPanelExtraProperties(properties);
	}

	public static void ResetMixPanelExtraProperties(){
		if (mixpanelInitialized) {
			MixPanelAndroidPlugin.ResetMixPanelExtraProperties();
		}
	}

	public static void logEventMixpanel(String event, String properties, int currentProductMask, int productMask) {
		if (mixpanelInitialized && ((currentProductMask & productMask) != 0))
			MixPanelAndroidPlugin.Track(event, properties);
	}

	public static void flushMixpanel(){
		if(mixpanelInitialized)
			MixPanelAndroidPlugin.Flush();
	}
	
	/**
	 * Maps a product name, ignoring case, to its single bit; PLAY_KIDS, null and any unknown name
	 * fall back to PRODUCT_PLAYKIDS.
	 */
	public static int getCurrentProductMask(String product) {
		int currentProductMask = PRODUCT_PLAYKIDS;
				
		if (StringUtils.equalsIgnoreCase(product, Product.IDEAS_KIDS_BR.name())) {
			currentProductMask = PRODUCT_IDEAS_KIDS_BR;
		} else if (StringUtils.equalsIgnoreCase(product, Product.IDEAS_KIDS_CO.name())) {
			currentProductMask = PRODUCT_IDEAS_KIDS_CO;
		} else if (StringUtils.equalsIgnoreCase(product, Product.IDEAS_KIDS_MX.name())) {
			currentProductMask = PRODUCT_IDEAS_KIDS_MX;
		}
		
		return currentProductMask;
	}

	public static String getIconUsedToOpen() {
		return _iconUsedToOpen;
	}

	public static void setIconUsedToOpen(String iconUsedToOpen) {
		_iconUsedToOpen = iconUsedToOpen;
	}
}
