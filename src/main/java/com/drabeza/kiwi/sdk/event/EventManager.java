/*
 * Entry point for tracking events. trackEvent validates an event, broadcasts it at once, copies it
 * into EventData with sequence ids and session media info, and hands the write to a background
 * executor. Because that executor has a single thread, inserts run one at a time in the order
 * trackEvent was called. cleanOldEvents deletes stored events older than the configured age, and
 * it runs on the calling thread.
 */
package com.drabeza.kiwi.sdk.event;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.context.config.AppConfig;
import com.drabeza.kiwi.sdk.context.media.MediaInfoProvider;
import com.drabeza.kiwi.sdk.event.model.EventData;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.drabeza.kiwi.sdk.session.SessionManager;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Singleton responsible for storing events.
 */
public class EventManager {

    private static EventManager instance;
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final AppConfig appConfig;
    private final SessionManager sessionManager;
    private final MediaInfoProvider mediaInfoProvider;
    private final EventRepository repository;
    private EventBroadcaster broadcaster;

    public static synchronized EventManager getInstance(Context context) {
        if (instance == null) {
            instance = new EventManager(context.getApplicationContext());
        }

        return instance;
    }

    private EventManager(Context context) {
        this.appConfig = AppConfig.getInstance(context);
        this.sessionManager = SessionManager.getInstance(context);
        this.broadcaster = EventBroadcaster.getInstance(context);
        this.mediaInfoProvider = MediaInfoProvider.getInstance(context);
        this.repository = new EventRepository(context);
    }

    /**
     * Broadcasts the event and saves it asynchronously.
     *
     * @param event Event to be saved.
     */
    public void trackEvent(final Event event) {
        // Both checks run before anything is broadcast or stored, so a rejected event leaves no
        // trace.
        if (event == null) throw new IllegalArgumentException("EventTO can not be null!");
        if (event.getEventType() == null) throw new IllegalArgumentException("EventType can not be null!");

        broadcaster.broadcastEvent(event);

        // Built on the calling thread, so the event time, the sequence ids and the media info
        // reflect the moment of tracking rather than the later insert.
        final EventData eventData = EventData.create()
                .withEventType(event.getEventType())
                .withExternalEventType(event.getEventName())
                .withPayload(event.getPayload())
                .withCurrency(event.getCurrency())
                .withPrice(event.getPrice())
                .withSequentialEventId(repository.getNextSequentialEventId())
                .withSequentialSessionId(sessionManager.getSequentialSessionId())
                .withSessionMediaInfo(mediaInfoProvider.getSessionMediaInfo());

        // The EventData instance is handed to the worker thread, so it should not be changed after
        // this call.
        executor.execute(new EventInsertTask(eventData, repository));
    }

    /**
     * Cleans old events.
     */
    public void cleanOldEvents() {
        KLog.d(this, "KIWI_SDK", "Cleaning old events...");

        // This is the cutoff timestamp passed to the repository. For example, a seven-day limit
        // gives the current time minus 604,800,000 ms, and the repository returns how many rows it
        // removed.
        long maxAgeTime = System.currentTimeMillis() - TimeUnit.DAYS.toMillis(appConfig.getEventsMaxAgeInDays());
        int numberOfDeletedEvents = repository.deleteEventsOlderThan(maxAgeTime);

        KLog.d(this, "KIWI_SDK", "Old events ({0}) cleaned.", numberOfDeletedEvents);
    }
}
