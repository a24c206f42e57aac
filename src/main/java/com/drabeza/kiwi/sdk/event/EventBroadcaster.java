/*
 * Sends each tracked event to the app as an Android broadcast Intent, with the event type, the
 * event name and a JSON payload as string extras. One lazily created instance keeps only the
 * application context, so it never holds on to the Activity or Service passed in. EventManager
 * fetches it once and calls broadcastEvent for every event it tracks.
 */
package com.drabeza.kiwi.sdk.event;

import android.content.Context;
import android.content.Intent;

import com.drabeza.kiwi.sdk.api.model.Event;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.StringUtils2;
import com.drabeza.kiwi.sdk.util.action.KiwiAction;
import com.drabeza.kiwi.sdk.util.action.KiwiActionParameter;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * Responsible for broadcasting all events.
 */
public class EventBroadcaster {

    private static EventBroadcaster instance;

    private Context context;

    /**
     * Synchronized so that two threads racing on first use cannot build two instances. Only the
     * first caller's context is used; later contexts are ignored.
     */
    public static synchronized EventBroadcaster getInstance(Context context) {
        if (instance == null) {
            instance = new EventBroadcaster(context.getApplicationContext());
        }

        return instance;
    }

    private EventBroadcaster(Context context) {
        this.context = context;
    }

    /**
     * Broadcasts the event.
     *
     * @param event Event to be broadcasted.
     */
    public void broadcastEvent(Event event) {
        Intent intent = new Intent();
        intent.setAction(KiwiAction.KIWI_NOTIFICATION_EVENT.getAction(context));
        // Assumes a non-null event type, which EventManager checks before calling.
        intent.putExtra(KiwiActionParameter.EVENT_TYPE.name(), event.getEventType().name());
        intent.putExtra(KiwiActionParameter.EVENT_NAME.name(), StringUtils2.toNonNullString(event.getEventName()));
        intent.putExtra(KiwiActionParameter.PAYLOAD.name(), JsonUtils.writeValueAsString(event.getPayload()));

        // Failures are logged and swallowed, so a broadcast problem never stops the caller from
        // going on to store the event.
        try {
            context.sendBroadcast(intent);

        } catch (Exception exception) {
            KLog.e(this, "KIWI_SDK", "Unexpected error broadcasting intent for advise success install! message=" + exception.getMessage(), exception);
        }
    }

}
