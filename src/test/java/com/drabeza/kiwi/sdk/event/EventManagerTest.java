/*
 * Tracks events through EventManager on a fresh Kiwi process and checks what reaches KiwiServer as
 * an Avro record. A tracked event is broadcast at once, written to EventRepository, and sent in
 * one bundle when the session stops, carrying the user id, event name, payload as JSON, session
 * number and type id. A stored event eight days old is left out of the bundle. The last test
 * checks how EventData orders an event that has no sequential id.
 */
package com.drabeza.kiwi.sdk.event;

import android.app.Application;
import android.content.Intent;

import com.drabeza.kiwi.sdk.KiwiTestSupport;
import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.api.model.EventType;
import com.drabeza.kiwi.sdk.context.user.UserContext;
import com.drabeza.kiwi.sdk.event.model.EventData;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.drabeza.kiwi.sdk.session.SessionManager;

import org.apache.avro.generic.GenericRecord;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import standin.KiwiServer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class EventManagerTest {

    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        KiwiTestSupport.freshProcess();
        KiwiSDK.getInstance(context);
    }

    @Test
    public void trackedEventIsBroadcastStoredAndSentAsAvroBundleWhenTheSessionEnds() throws Exception {
        SessionManager sessions = SessionManager.getInstance(context);
        // Started first, so the tracked event belongs to session 1, as asserted below.
        sessions.startSession();

        EventManager.getInstance(context).trackEvent(new Event().withEventType(EventType.CUSTOM)
                .withEventName("play_video").withPayload(Collections.singletonMap("video", "7")));

        // The broadcast is checked right after trackEvent with no waiting; the last intent is the
        // one just sent.
        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        Intent intent = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.drabeza.playkids.KIWI_NOTIFICATION_EVENT", intent.getAction());
        assertEquals("play_video", intent.getStringExtra("EVENT_NAME"));

        // The repository write is awaited before stopping the session, so the event is stored when
        // the bundle is built.
        KiwiTestSupport.await(() -> new EventRepository(context).findOldest(10).size() == 1);
        // Stopping the session is what sends the stored events here.
        sessions.stopSession();
        KiwiTestSupport.await(() -> !KiwiServer.events().isEmpty());

        GenericRecord bundle = KiwiServer.events().get(0);
        assertEquals(UserContext.getInstance(context).getUserId(), bundle.get("user_id").toString());
        List<?> events = (List<?>) bundle.get("events");
        assertEquals(1, events.size());
        GenericRecord event = (GenericRecord) events.get(0);
        assertEquals("play_video", event.get("external_app_type").toString());
        // The payload map is sent as a JSON string.
        assertEquals("{\"video\":\"7\"}", event.get("payload").toString());
        assertEquals(1, event.get("session_sequential_id"));
        // The type goes out as the enum's numeric id, not its name.
        assertEquals(EventType.CUSTOM.getId(), event.get("type"));
    }

    @Test
    public void eventsPastTheirAgeAreDroppedNotSent() throws Exception {
        EventData old = EventData.create().withEventType(EventType.CUSTOM).withExternalEventType("old_video")
                .withSequentialEventId(1).withSequentialSessionId(1);
        // Eight days before now, set directly on the row.
        old.setEventTime(System.currentTimeMillis() - TimeUnit.DAYS.toMillis(8));
        // Inserted straight into the repository, without going through EventManager.
        new EventRepository(context).insert(old);
        SessionManager sessions = SessionManager.getInstance(context);
        sessions.startSession();
        EventManager.getInstance(context).trackEvent(new Event().withEventType(EventType.CUSTOM).withEventName("new_video"));
        // Both rows are stored before sending, so the old one is left out when the bundle is
        // built, not at insert.
        KiwiTestSupport.await(() -> new EventRepository(context).findOldest(10).size() == 2);

        sessions.stopSession();
        KiwiTestSupport.await(() -> !KiwiServer.events().isEmpty());

        List<?> events = (List<?>) KiwiServer.events().get(0).get("events");
        // Only new_video is sent out of the two stored rows.
        assertEquals(1, events.size());
        assertEquals("new_video", ((GenericRecord) events.get(0)).get("external_app_type").toString());
    }

    @Test
    public void eventsWithoutAnIdSortFirstWhicheverSideTheyAreOn() {
        EventData numbered = EventData.create().withSequentialEventId(1);
        EventData unnumbered = EventData.create();
        // A numbered event compares as greater than an unnumbered one and the reverse gives -1, so
        // unnumbered events sort first in either order.
        assertEquals(1, numbered.compareTo(unnumbered));
        assertEquals(-1, unnumbered.compareTo(numbered));
    }
}
