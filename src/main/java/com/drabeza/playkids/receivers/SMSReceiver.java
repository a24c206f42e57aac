package com.drabeza.playkids.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.telephony.SmsMessage;
import android.util.Log;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stores a 4-digit PIN from an SMS sent by a listed short code as "carrierBillingPinCode" in
 * "mypref".
 */
public class SMSReceiver extends BroadcastReceiver {

    private static final Pattern COMPILE_MESSAGE_BODY = Pattern.compile("[^0-9]");
    	
    private static final String[] shortCodes = { 
    	"2345", "37345", "2344", "5437", "5022345", "+5022345", "+5032345", "5032345", "5042345", "+5042345", "5052345", "+5052345", "5062345", "+5062345", "22625", "+,502345"
    };
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.d("PinCode", "context: "+ context + " intent: " + intent);
        Bundle extras = intent.getExtras();
        if (extras == null) {
            return;
        }
        Object[] pdus = (Object[]) extras.get("pdus");
        for (Object pdu : pdus) {
        	
            SmsMessage smsMsg = SmsMessage.createFromPdu((byte[]) pdu);

            String strMsgBody = smsMsg.getMessageBody();
            
            String strMsgSrc = smsMsg.getOriginatingAddress();
            
            if (strMsgSrc != null) {
            	Log.d("PinCode", "strMsgSrc: " + strMsgSrc);
            } else {
            	// A null sender becomes "", which matches no short code.
            	strMsgSrc = "";
            }
            
            boolean match = false;
            
            for(String originNumber: shortCodes) {
            	Log.d("PinCode", "originNumber " + originNumber);
                // Only letter case is ignored, so "+" and non-"+" forms are listed separately.
                if (strMsgSrc != null && strMsgSrc.equalsIgnoreCase(originNumber)) {
                	match = true;
                	Log.d("PinCode", "strMsgSrc " + strMsgSrc + " match source " + match);
                	break;
                }
            }    
            
            if(match) {
	            Pattern regex = Pattern.compile("([0-9]{3,6})");
	            Matcher matcher = regex.matcher(strMsgBody.trim());
	            // The 3–6 digit run only gates. The PIN joins all digits in the body: "PIN 12-34"
	            // gives "1234", "Code 123 try 9" gives "1239".
	            if(matcher.find()) {
		            SharedPreferences pref = context.getSharedPreferences("mypref", 0);
		            
		            String pinCodeNumbers = COMPILE_MESSAGE_BODY.matcher(strMsgBody.trim()).replaceAll("");
		            // Fewer than four digits stores nothing; digits past the fourth are dropped.
		            if (pinCodeNumbers != null && pinCodeNumbers.length() >= 4) {
                		String pinCode = pinCodeNumbers.substring(0, 4);
                		pref.edit().putString("carrierBillingPinCode", pinCode).commit();
                		Log.d("Pin_Code", "SMS Receiver, Pin Code stored: " + pinCode);
                	}
	            }
            }
        }
	}
}
