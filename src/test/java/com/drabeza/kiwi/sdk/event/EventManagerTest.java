package com.drabeza.kiwi.sdk.event;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import org.robolectric.RuntimeEnvironment;

import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.session.SessionManager;
import com.drabeza.kiwi.sdk.util.database.LocalDatabaseHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    @Test
    public void trackedEventIsBroadcastAndStored() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SessionManager.getInstance(context).startSession();

        EventManager.getInstance(context).trackEvent(new Event().withEventType(EventType.CUSTOM)
                .withEventName("play_video").withPayload(Collections.singletonMap("video", "7")));

        List<Intent> broadcasts = shadowOf((android.app.Application) context).getBroadcastIntents();
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("play_video", intent.getStringExtra("EVENT_NAME"));
        assertEquals("{\"video\":\"7\"}", intent.getStringExtra("PAYLOAD"));

        Cursor cursor = null;
        for (int i = 0; i < 50; i++) {
            cursor = LocalDatabaseHelper.getInstance(context).getReadableDatabase().rawQuery("SELECT EVENT FROM EVENTS", null);
            if (cursor.getCount() > 0) break;
            cursor.close();
            Thread.sleep(100);
        }
        assertTrue(cursor.moveToFirst());
        assertTrue(cursor.getString(0), cursor.getString(0).contains("\"sequential_session_id\":1"));
    }
}
