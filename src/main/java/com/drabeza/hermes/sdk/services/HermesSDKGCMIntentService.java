/*
 * Handles GCM push deliveries started by a WakefulBroadcastReceiver. onHandleIntent accepts only
 * "gcm" data messages with extras. When the "t" extra is present, it starts a thread that reports
 * receipt through PushController, then shows a system notification unless "appNotification" is
 * set. showNotification builds a broadcast intent carrying every push extra and URL-decodes the
 * text fields. It then calls the generateNotification overloads, which chain down to the
 * eight-argument version that resolves icon and sound and posts the notification.
 */
package com.drabeza.hermes.sdk.services;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.controller.PushController;
import com.drabeza.hermes.sdk.impl.util.Config;

import java.net.URLDecoder;

/**
 * IntentService called when GCM wakes up application with pending push notification information.
 */
public class HermesSDKGCMIntentService extends IntentService
{
    /**
     * Only the presence of this extra matters, not its value; without it neither the callback nor
     * the notification happens.
     */
    public static final String INTENT_T_PARAMETER = "t";
    /**
     * Any non-null value suppresses the system notification, but the received callback is still
     * sent.
     */
    public static final String INTENT_APP_NOTIFICATION_PARAMETER = "appNotification";
    
    public HermesSDKGCMIntentService()
    {
        super("HermesSDKGCMIntentService");
    }

    /**
     * Intent called by GCM service.
     * This happens every time a message is delivered by GCM.
     */
    @Override
    public void onHandleIntent(Intent intent)
    {
        Log.d("Hermes", "onMessage!");
        Bundle extras = intent.getExtras();
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        String messageType = null;
        if (gcm != null)
        {
            // gets the type of message received (send error, delete error, user defined message, if it's null, it's a internal message of GCM)
            // in general, all pushes sent by Hermes Service should return gcm
            messageType = gcm.getMessageType(intent);
        }
        // A null gcm instance leaves messageType null, so this check also rejects that case. Other
        // message types and empty extras skip straight to releasing the wake lock.
        if (extras != null && !extras.isEmpty() && messageType != null && "gcm".equals(messageType))
        {
            final UserContext context = new UserContext(this);
            // t parameter indicates if the push needs a callback
            String t = intent.getStringExtra(INTENT_T_PARAMETER);
            String appNotification = intent.getStringExtra(INTENT_APP_NOTIFICATION_PARAMETER);
            if (t != null)
            {
                // when we got t, it means we must send a callback
                Runnable runnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // sending push received callback
                        PushController.pushReceived(context, "ANDROID_PUSH_RECEIVED_EVENT");
                    }
                };
                // The callback runs concurrently with notification display; onHandleIntent does
                // not wait for the thread before releasing the wake lock.
                Thread thread = new Thread(runnable);
                thread.start();
                // we will show the push if appNotification was not presented
                if (appNotification == null)
                {
                    showNotification(intent);
                }
            }
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        WakefulBroadcastReceiver.completeWakefulIntent(intent);
    }

    public void showNotification(Intent intent)
    {
        Intent detailIntent = null;
        try
        {
            String uniqueNotification = intent.getStringExtra("uniqueNotification");
            //Process notification that will appear in the notification bar
            String detailIntentValue = null;
            if (uniqueNotification == null)
            {
                // Without "uniqueNotification" every push uses the same generic broadcast action.
                detailIntent = new Intent("com.drabeza.hermes.sdk.intent.NOTIFICATION");
            }
            else
            {
                UserContext.setUserContextVariables();
                if (UserContext.applicationId != null)
                {
                    // Hyphens become underscores, so an applicationId of "ab-cd" yields the action
                    // suffix "ab_cd". If applicationId is null, detailIntent stays null and no
                    // notification is shown.
                    detailIntentValue = "com.drabeza.hermes.sdk.intent.NOTIFICATION." + UserContext.applicationId.replace('-', '_');
                    detailIntent = new Intent(detailIntentValue);
                }
            }
            if (detailIntent != null)
            {
                // A missing alert, message or ticker extra makes URLDecoder.decode throw. The
                // catch below logs it, and no notification is posted.
                String contentTitle = URLDecoder.decode(intent.getStringExtra("alert"), "UTF-8");
                String contentText = URLDecoder.decode(intent.getStringExtra("message"), "UTF-8");
                String tickerText = URLDecoder.decode(intent.getStringExtra("ticker"), "UTF-8");
                String pushSoundParameter = null;
                if (intent.hasExtra("sound"))
                {
                    pushSoundParameter = URLDecoder.decode(intent.getStringExtra("sound"), "UTF-8");
                }
                if (intent.getExtras() != null)
                {
                    // The whole push payload is copied so whichever receiver handles the broadcast
                    // sees the same extras.
                    detailIntent.putExtras(intent.getExtras());
                }

                // With request code 0 and FLAG_UPDATE_CURRENT, a later push with the same action
                // overwrites the extras of the existing PendingIntent. Notification id 0 makes
                // each push replace the previous notification.
                PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, detailIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                generateNotification(this, 0, contentTitle, contentText, tickerText, contentIntent, pushSoundParameter);
            }
        }
        catch (Exception e)
        {
            Log.e("Hermes", "Exception occurred on GCM Intent Service: " + e.getMessage());
        }
    }

    /**
     * Convenience overload that passes no custom sound and no expanded text.
     */
    public static void generateNotification(Context context, int id, String contentTitle, String contentText, String tickerText, PendingIntent contentIntent)
    {
        generateNotification(context, id, contentTitle, contentText, tickerText, contentIntent, null);
    }

    /**
     * Convenience overload that passes no expanded text.
     */
    public static void generateNotification(Context context, int id, String contentTitle, String contentText, String tickerText, PendingIntent contentIntent, 
            String pushSoundParameter)
    {
        generateNotification(context, id, contentTitle, contentText, tickerText, contentIntent, pushSoundParameter, null);
    }

    public static void generateNotification(Context context, int id, String contentTitle, String contentText, String tickerText, PendingIntent contentIntent, 
            String pushSoundParameter, String bigText)
    {
        int notificationIconId = Config.notificationIcon;
        // The icon is chosen in order: the configured Config.notificationIcon, then the
        // application icon, then the platform ic_dialog_alert.
        if (notificationIconId == 0 && context != null)
        {
            ApplicationInfo applicationInfo = context.getApplicationInfo();
            if (applicationInfo != null)
            {
                notificationIconId = applicationInfo.icon;
            }
        }
        int soundResourceId = 0;
        if (pushSoundParameter != null && pushSoundParameter.length() > 0)
        {
            // A sound value such as "chime" is looked up as a raw resource in the app package.
            // getIdentifier returns 0 when no such resource exists, which falls back to the
            // default sound below.
            soundResourceId = context.getResources().getIdentifier(pushSoundParameter, "raw", context.getPackageName());
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setAutoCancel(true).setUsesChronometer(false).setPriority(NotificationCompat.PRIORITY_DEFAULT).setTicker(tickerText)
                .setContentTitle(contentTitle).setContentText(contentText)
                .setSmallIcon((notificationIconId != 0 ? notificationIconId : android.R.drawable.ic_dialog_alert));
        // A custom sound is set by its numeric resource id in an android.resource URI. The
        // defaults then exclude DEFAULT_SOUND so they do not override it.
        if (soundResourceId == 0)
        {
            builder.setDefaults(Notification.DEFAULT_ALL);
        }
        else
        {
            builder.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + soundResourceId));
            // In this case, we are undefining sound and leaving default vibrate and light
            builder.setDefaults((Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS));
        }
        builder.setContentIntent(contentIntent);
        if (context != null)
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification = null;
            // Blank or whitespace-only bigText is treated as absent and the plain single-line
            // style is used.
            if (bigText != null && !bigText.trim().equals(""))
            {
                NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle(builder);
                notification = bigTextStyle.bigText(bigText).build();
            }
            else
            {
                notification = builder.build();
            }
            // Posting with an id already shown replaces that notification instead of adding a new
            // one.
            notificationManager.notify(id, notification); 
        }
    }
}
