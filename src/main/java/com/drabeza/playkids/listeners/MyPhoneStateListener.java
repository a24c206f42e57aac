package com.drabeza.playkids.listeners;

import android.telephony.PhoneStateListener;

/**
 * Forwards call-state changes to a replaceable listener; a null listener makes the events be
 * dropped.
 */
public class MyPhoneStateListener extends PhoneStateListener {

	private PhoneStateListenerInterface listener;
	
	public MyPhoneStateListener(PhoneStateListenerInterface listener) {
		this.listener = listener;
	}
	
	/**
	 * Lets the owner detach by passing null without unregistering from the telephony manager.
	 */
	public void setListener(PhoneStateListenerInterface listener) {
		this.listener = listener;
	}
	
	/**
	 * Callback invoked when device call state changes.
	 * @param state call state
	 * @param incomingNumber incoming call phone number. If application does not have
	 * {@link android.Manifest.permission#READ_PHONE_STATE READ_PHONE_STATE} permission, an empty 
	 * string will be passed as an argument.
	 */
    public void onCallStateChanged(int state, String incomingNumber) {
    	if (listener != null) {
    		listener.onCallStateChanged(state, incomingNumber);
    	}
    }
    
    public interface PhoneStateListenerInterface {
    	
    	void onCallStateChanged(int state, String incomingNumber);
    	
    }
	
}
