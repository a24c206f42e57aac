/*
 * Handles each push handed over by a wakeful receiver on the IntentService worker thread. It shows
 * a notification for data messages that carry a message text, and releases the receiver's wake
 * lock in every case. The notification opens the app's launch activity with all the push extras
 * attached, and the title falls back to the app label.
 */
package com.drabeza.kiwi.sdk.push;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.drabeza.kiwi.sdk.util.log.KLog;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * Handles a push delivered by GCM: its "title" and "message" extras are shown as a notification
 * that opens the app's launcher screen with all the push's extras.
 */
public class GCMIntentService extends IntentService {

    /**
     * Notification channel id for Android 8.0 and later; creating a channel again with an existing
     * id does not add a second one.
     */
    private static final String CHANNEL_ID = "kiwi_push";

    public GCMIntentService() {
        super("KiwiGCMIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent == null ? null : intent.getExtras();
            // Only data messages ("gcm") are shown; GCM's own notices about deleted or failed
            // messages are not.
            if (extras != null && !extras.isEmpty()
                    && "gcm".equals(GoogleCloudMessaging.getInstance(this).getMessageType(intent))) {
                showNotification(extras);
            }
        } catch (Exception e) {
            // Any failure is logged and swallowed here; the finally block still releases the wake
            // lock.
            KLog.e(this, "KIWI_SDK", "Error handling push. message={0}", e.getMessage(), e);
        } finally {
            if (intent != null) {
                // Releases the wake lock taken by the WakefulBroadcastReceiver that started this
                // service; without this call the device would stay awake.
                WakefulBroadcastReceiver.completeWakefulIntent(intent);
            }
        }
    }

    private void showNotification(Bundle extras) {
        String message = extras.getString("message");
        // A push without a message shows nothing, even if it has a title.
        if (message == null) {
            KLog.d(this, "KIWI_SDK", "Push without message, nothing to show. extras={0}", extras);
            return;
        }
        String title = extras.getString("title");

        // getLaunchIntentForPackage returns null when the app has no launcher activity; the
        // exception that follows is caught in onHandleIntent.
        Intent openIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        openIntent.putExtras(extras);
        // Request code 0 with FLAG_UPDATE_CURRENT means each new push replaces the extras of the
        // previous pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openIntent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        // Uses the app's own icon as the small icon.
        builder.setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(title != null ? title : getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setAutoCancel(true);
        // Uses the fixed id 0, so a new push replaces the notification already shown instead of
        // adding another.
        manager.notify(0, builder.build());
    }
}
