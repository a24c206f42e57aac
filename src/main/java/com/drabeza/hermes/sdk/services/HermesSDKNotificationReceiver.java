package com.drabeza.hermes.sdk.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.controller.PushController;

/**
 * Receives the tap on a Hermes push notification: reports the push (its "t" id) as opened and
 * brings the app up with the push's extras.
 */
public class HermesSDKNotificationReceiver extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        final UserContext userContext = new UserContext(context);
        final String pushId = intent.getStringExtra(HermesSDKGCMIntentService.INTENT_T_PARAMETER);
        // The report runs on its own thread because onReceive runs on the main thread, where
        // network calls are not allowed. The app opens without waiting for it.
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                PushController.pushOpen(userContext, pushId);
            }
        }).start();
        Intent openIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Every extra of the tap is carried to the app. NEW_TASK is required to start an activity
        // from a receiver's context.
        openIntent.putExtras(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(openIntent);
    }
}
