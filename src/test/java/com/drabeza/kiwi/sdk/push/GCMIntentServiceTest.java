/*
 * Checks that a push intent handled by GCMIntentService posts one notification showing the
 * message. Tapping that notification opens the launcher activity with the push's mov extra
 * unchanged. The service is built and created through Robolectric, and onHandleIntent is called
 * directly. The notification and its pending intent are then read back through shadows.
 */
package com.drabeza.kiwi.sdk.push;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest {

    @Test
    public void aPushIsShownAndOpensTheAppWithItsExtras() {
        Application context = RuntimeEnvironment.getApplication();
        Intent push = new Intent().putExtra("title", "PlayKids").putExtra("message", "New videos!")
                .putExtra("mov", "{\"pd\":\"ps\"}");
        ServiceController<Probe> service = Robolectric.buildService(Probe.class, push).create();

        // Called directly, so the handling runs on the test thread and is done before the checks.
        service.get().onHandleIntent(push);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("New videos!", shadowOf(notification).getContentText().toString());
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        // Only the class name's ending is checked, so the activity's package does not matter.
        assertTrue(opened.getComponent().getClassName().endsWith(".UnityPlayerActivity"));
        assertEquals("{\"pd\":\"ps\"}", opened.getStringExtra("mov"));
    }

    /** The service as an app subclasses it. */
    public static class Probe extends GCMIntentService {
        /**
         * Overridden only to make the method public for the test; it delegates unchanged.
         */
        @Override
        public void onHandleIntent(Intent intent) {
            super.onHandleIntent(intent);
        }
    }
}
