/*
 * Runs on its own thread to check whether a Google Play subscription is still valid. It checks
 * local state first, then the Hermes server, and asks the Play store only when the server returns
 * nothing. The result and any store exception go to the callback.
 */
package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.drabeza.hermes.sdk.HermesSDKFactory;
import com.drabeza.hermes.sdk.IHermesSDK;
import com.drabeza.hermes.sdk.bean.response.SubscriptionResponse;
import com.drabeza.hermes.sdk.exceptions.GooglePlayException;
import com.drabeza.hermes.sdk.impl.util.Callback;

/**
 * Classe responsável por verificar se existe uma assinatura válida do GooglePlay, localmente, no servidor Hermes
 * ou na própria Google Play, e informar o resultado pelo callback.
 *
 */
public class RestoreInAppBillingController extends Thread {

	protected IHermesSDK hermesSDK = HermesSDKFactory.getHermesSDK();
	
	/** Variável para indicar se a assinatura está expirada. */
	private boolean isSubsExpired = true;
	
	/** Contexto da aplicação */
	private Context context;
	
	/** Callback da thread **/
	private Callback<Boolean> callback;
	
	public RestoreInAppBillingController(Context context, Callback<Boolean> callback) {
		this.context = context;
		this.callback = callback;
	}
	
	@Override
	public void run() {
		// Stays null unless the store check throws, so the callback gets an exception only from
		// that path.
		GooglePlayException googlePlayException = null;
		
		if (hermesSDK.isGooglePlaySubscriptionExpiredLocal(context)) {
			SubscriptionResponse subscriptionResponse = hermesSDK.getGooglePlaySubscriptionHermes(context);
			
			if (subscriptionResponse != null) {
				String subscriptionStatus = subscriptionResponse.getSubscriptionStatus();
					
				if (subscriptionStatus.equals("ACTIVE")) {
					Log.d("Hermes", "Subscription ok in Hermes Server");
					this.isSubsExpired = false;
				}
				
				// The token is saved whatever the status, so an inactive subscription still
				// overwrites "googlePlayToken".
				if (subscriptionResponse.getExternalTransactionId() != null) {
					SharedPreferences pref = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
					pref.edit().putString("googlePlayToken", subscriptionResponse.getExternalTransactionId()).commit();
				}
			} 
			else {
				// Reached only when the server returns no response; the store's answer then
				// decides the result.
				try {
					if (!hermesSDK.isGooglePlaySubscriptionExpiredStore(context)) {
						Log.d("Hermes", "Subscription ok in Google Play");
						this.isSubsExpired = false;
					}
				} catch (GooglePlayException e) {
					googlePlayException = e;
				} 
			}
		}
		else {
			Log.d("Hermes", "Subscription ok in Shared Preferences");
			this.isSubsExpired = false;
		}
		
		// isSubsExpired starts true, so any path that finds no valid subscription reports true.
		if (callback != null) {
			callback.callback(isSubsExpired, googlePlayException);
		}
		
	}

}
