package com.drabeza.kiwi.sdk.util.async;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs Kiwi's background work one task at a time, in the order given.
 */
public final class AsyncTasks {

    /**
     * One thread for every task: a task that blocks holds back all those queued after it.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private AsyncTasks() {
    }

    public static void execute(Runnable task) {
        executor.execute(task);
    }
}
