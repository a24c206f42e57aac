/*
 * Writes one prepared EventData into the repository off the caller's thread and logs whether the
 * insert succeeded.
 */
package com.drabeza.kiwi.sdk.event;

import android.os.Process;

import com.drabeza.kiwi.sdk.event.model.EventData;
import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * Runnable responsible for storing an event on the repository.
 */
public class EventInsertTask implements Runnable {

    private EventData event;
    private EventRepository repository;

    public EventInsertTask(EventData event, EventRepository repository) {
        this.event = event;
        this.repository = repository;
    }

    @Override
    public void run() {
        // This applies to the executor thread running the task, lowering it below foreground work.
        // A failed insert is only logged and never retried, so that event is lost.
        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

        if(repository.insert(event)) {
            KLog.d(this, "KIWI_SDK", "Event inserted on repository. event={0}", event);

        } else {
            KLog.e(this, "KIWI_SDK", "FAILED! EventTO was not inserted on repository. event={0}", event);
        }
    }

}
