package com.drabeza.kiwi.sdk.session;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.sync.buffer.SyncBuffer;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;

/**
 * Counts the app's started screens. A session opens when the first screen starts and ends when the
 * last one stops; each new session gets the next sequential id, kept across launches. When a session
 * ends, what waits on the device is sent to the server.
 */
public class SessionManager {

    /**
     * Key in the shared preferences file, next to the event counter and the auth token.
     */
    private static final String SEQUENTIAL_SESSION_ID = "SEQUENTIAL_SESSION_ID";

    private static SessionManager instance;

    private final SharedPreferences preferences;
    private final SyncBuffer syncBuffer;
    private int startedScreens;

    public static synchronized SessionManager getInstance(Context context) {
        if (instance == null) {
            instance = new SessionManager(context.getApplicationContext());
        }
        return instance;
    }

    private SessionManager(Context context) {
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
        this.syncBuffer = SyncBuffer.getInstance(context);
    }

    /**
     * Called when a screen starts. Moving between screens keeps the session, since the next screen
     * starts before the previous one stops.
     */
    public synchronized void startSession() {
        // Post-increment: only the step from 0 to 1 opens a session and takes the next id. The
        // first session ever gets 1.
        if (startedScreens++ == 0) {
            preferences.edit().putInt(SEQUENTIAL_SESSION_ID, getSequentialSessionId() + 1).apply();
        }
    }

    /**
     * Called when a screen stops.
     */
    public synchronized void stopSession() {
        // Stops without a matching start leave the count at 0. Only the step from 1 to 0 ends the
        // session.
        if (startedScreens > 0 && --startedScreens == 0) {
            for (SyncBufferType type : SyncBufferType.values()) {
                // Every type is marked pending, so all of them are sent.
                syncBuffer.register(type, true);
            }
        }
    }

    /**
     * 0 until the first session starts.
     */
    public synchronized Integer getSequentialSessionId() {
        return preferences.getInt(SEQUENTIAL_SESSION_ID, 0);
    }
}
