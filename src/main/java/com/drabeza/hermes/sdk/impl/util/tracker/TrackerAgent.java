/*
 * Records tracking events and sends them to a remote server as JSON over HTTP POST, keeping each
 * event in a local SQLite table until the server answers "OK". Both public entry points hand a
 * runnable to one background thread, so live sends and batch syncs never overlap. Inside these
 * runnables they lazily open and share one static TrackerDbAdapter. The shared preferences hold a
 * random user id and a sequence counter that numbers each event. The live path stores the event
 * first and deletes it once sent; the sync path drains stored events in batches of 40.
 */
package com.drabeza.hermes.sdk.impl.util.tracker;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Process;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.impl.util.tracker.util.HttpUtil;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Exposes two endpoints: <code>logEvent</code> and <code>sync</code> for
 * tracking live events and sync with tracking server.
 * <p/>
 * <b>This class <b>will not</b> automatically sync itself. You need to setup
 * an <code>AlarmManager</code> or call it manually.</b>
 */
public final class TrackerAgent {

    public static final String LOG_TAG = "TrackerAgent";

    /**
     * Preferences file name.
     */
    private static final String PREFS_FILE_NAME = "hermestrackerprefs";

    /**
     * Preference fields
     */
    private static final String PREFS_USER_ID = "PREFS_USER_ID";
    private static final String PREFS_SEQ = "PREFS_SEQ";

    /**
     * Lazily created by whichever of getSeq, incrementSeq or getUserId runs first, then shared by
     * all three.
     */
    private static SharedPreferences prefs;
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * In-memory copy of the persisted sequence; 0 means not yet loaded from preferences.
     */
    private static final AtomicInteger SEQ = new AtomicInteger(0);
    /**
     * A single worker thread runs every task in submission order, so the static dbAdapter and the
     * sequence are only touched by one runnable at a time.
     */
    private static final ExecutorService THREAD_POOL_EXECUTOR = Executors.newSingleThreadExecutor();

    /**
     * Not instantiable.
     */
    private TrackerAgent() {}

    /**
     * Url for live logging.
     */
    private static final String URL_LIVE = "http://ad.tracker.example/api/tracker/event/live/v2";

    /**
     * Url for syncing.
     */
    private static final String URL_SYNC = "http://ad.tracker.example/api/tracker/event/sync/v2";

    /**
     * Configurated database adapter.
     */
    private static TrackerDbAdapter dbAdapter;

    /**
     * Serialized field names become lower case with underscores, e.g. secsAgoEvent is sent as
     * secs_ago_event.
     */
    private static final Gson GSON = new GsonBuilder().setFieldNamingPolicy(
            FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).create();

    /**
     * Logs an tracking event
     * 
     * @param context Any Android Context
     */
    public static void logEvent(Context context) {
        // Returns at once; insertion and network work happen on the worker thread.
        THREAD_POOL_EXECUTOR.execute(new TrackerLiveRunnable(context));
    }

    /**
     * Send all pending events.
     * 
     * @param context Android Context
     */
    public static void sync(Context context) {
        THREAD_POOL_EXECUTOR.execute(new TrackerSyncRunnable(context));
    }

    /**
     * Send a batch of events.
     * 
     * @param context Any Android Context
     * @param dbAdapter Open and configured database adapter
     * @param cursor Cursor pointing to first element
     * @param gson Gson instance
     * @throws Exception Exception which may be thrown
     */
    private static void sendBatchSync(Context context, TrackerDbAdapter dbAdapter, Cursor cursor,
            Gson gson) throws Exception {
        // The finally block closes the cursor whether the POST succeeds, fails or throws.
        try {
            TrackerEventRequestBean request = new TrackerEventRequestBean();
            request.populateOtherFields(context);

            long now = System.currentTimeMillis();
            List<TrackerEvent> events = new ArrayList<TrackerEvent>(10);
            while (cursor.moveToNext()) {
                TrackerEvent event = TrackerDbAdapter.populateEvent(cursor);
                // Age is whole seconds truncated, e.g. now minus whenOccurred of 90,500 ms gives
                // 90.
                event.secsAgoEvent = (int) ((now - event.whenOccurred) / 1000);
                events.add(event);
            }

            // The three arrays are filled in parallel, so index x in each describes the same
            // event.
            int size = events.size();
            request.secsAgoEvent = new Integer[size];
            request.eventId = new String[size];
            request.seqs = new Integer[size];
            for (int x=0; x<size; x++) {
                TrackerEvent event = events.get(x); 
                request.secsAgoEvent[x] = event.secsAgoEvent;
                request.eventId[x] = event.uuid;
                request.seqs[x] = event.seq;
            }
            
            final String json = gson.toJson(request);

            Log.d(LOG_TAG, "Json request: " + json);

            final boolean okResponse = isPostRequestAndCheckResponseOk(URL_SYNC, json);

            Log.d(LOG_TAG, "Response OK? " + okResponse);

            // On a non-OK answer the rows stay stored and are fetched again by the next loop or
            // the next sync.
            if (okResponse) {
                for (TrackerEvent event : events) {
                    dbAdapter.deleteEvent(event.id);
                }
            }
        } finally {
            cursor.close();
        }
    }
    
    private static int getSeq(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        }
        
        // If the stored value is also 0, the preference is re-read on each call until the first
        // increment.
        if (SEQ.get() == 0) {
            SEQ.set(prefs.getInt(PREFS_SEQ, 0));
        }
        
        return SEQ.get();
    }
    
    private synchronized static void incrementSeq(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        }
        
        // addAndGet raises the in-memory value, and commit writes it to preferences synchronously
        // before returning.
        prefs.edit().putInt(PREFS_SEQ, SEQ.addAndGet(1)).commit();
    }

    /**
     * Returns user id (almost unique).
     * 
     * @param context Any Android Context
     * @return String User id
     */
    public static String getUserId(Context context) {
        if (prefs == null) {
            prefs = context.getSharedPreferences(PREFS_FILE_NAME, Context.MODE_PRIVATE);
        }

        String userId = prefs.getString(PREFS_USER_ID, null);
        if (userId == null) {
            // The id is a random long written in base 36; it is created once and reused from
            // preferences afterwards.
            userId = Long.toString(Math.abs(RANDOM.nextLong()), 36);
            prefs.edit().putString(PREFS_USER_ID, userId).commit();

        }
        return userId;
    }

    // PRIVATE//

    /**
     * Execute an HTTP POST of the given JSON and check the server answered "OK".
     * 
     * @param url Target url
     * @param json Request body
     * @return true when success, false otherwise
     * @throws IOException Error during execution
     */
    private static boolean isPostRequestAndCheckResponseOk(String url, String json)
            throws IOException {
        final String response = HttpUtil.post(url, json);
        // Surrounding whitespace is ignored, so "OK\n" counts as success; a null response counts
        // as failure.
        return (response != null) && (response.trim().equals("OK"));
    }

    private static class TrackerSyncRunnable implements Runnable {

        private final Context context;

        public TrackerSyncRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Log.d(LOG_TAG, "Starting sync");

            // Created on the worker thread on first use and never closed here, so later runs reuse
            // the same open database.
            if (dbAdapter == null) {
                dbAdapter = new TrackerDbAdapter(context).open();
            }

            boolean shouldEnd = false;
            int loops = 0;

            // At most 5 batches of 40 are sent per call, i.e. up to 200 events; an empty fetch
            // ends the loop early.
            while (!shouldEnd && (loops < 5)) {
                try {
                    Cursor cursor = dbAdapter.fetchEventsWithLimit(40);
                    // An empty cursor is closed here because sendBatchSync, which would otherwise
                    // close it, is skipped.
                    if (cursor.getCount() == 0) {
                        cursor.close();
                        shouldEnd = true;
                    }

                    if (!shouldEnd) {
                        sendBatchSync(context, dbAdapter, cursor, GSON);
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Error occurred during sync", e);
                    // Any failure, including a network exception, stops this sync run without
                    // retrying.
                    break;
                }
                loops++;
            }
        }
    }

    private static class TrackerLiveRunnable implements Runnable {

        private Context context;

        public TrackerLiveRunnable(Context context) {
            this.context = context;
        }

        @Override
        public void run() {
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            Log.d(LOG_TAG, "Registering event live");
            if (dbAdapter == null) {
                dbAdapter = new TrackerDbAdapter(context).open();
            }

            try {
                // The event is stored before sending so that, if the POST fails or throws, it
                // remains for a later sync.
                TrackerEvent event = new TrackerEvent(getSeq(context));
                dbAdapter.insertEvent(event);
                // The counter advances after the insert, so the next event gets the next number
                // even if this send fails.
                incrementSeq(context);
                
                TrackerEventRequestBean request = new TrackerEventRequestBean();
                request.populateOtherFields(context);
                request.seqs = new Integer[] {event.seq};
                // A live event is reported as having just happened.
                request.secsAgoEvent = new Integer[] {0};
                request.eventId = new String[] {event.uuid};
                
                final String json = GSON.toJson(request);
                Log.d(LOG_TAG, String.format("Json request: %s", json));
                final boolean okResponse = isPostRequestAndCheckResponseOk(URL_LIVE, json);
                Log.d(LOG_TAG, String.format("Response OK? %s", okResponse));

                if (okResponse) {
                    dbAdapter.deleteEvent(event.id);
                    Log.d(LOG_TAG, "Removing event from pending storage");
                }
            } catch (Exception e) {
                Log.w(LOG_TAG, "Couldn't send live", e);
            }
        }
    }

}
