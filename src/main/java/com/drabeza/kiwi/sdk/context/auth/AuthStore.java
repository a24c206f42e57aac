/*
 * Persists a single authentication token in the app-private preferences file that other Kiwi
 * classes also use, behind one lazily created process-wide instance.
 */
package com.drabeza.kiwi.sdk.context.auth;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the authentication token the server hands out.
 */
public class AuthStore {

    private static final String AUTH_TOKEN = "AUTH_TOKEN";

    private static AuthStore instance;

    private final SharedPreferences preferences;

    /**
     * Synchronized so that concurrent first calls build only one instance. The application context
     * is used, so a screen context passed in is never the one used to open the preferences.
     */
    public static synchronized AuthStore getInstance(Context context) {
        if (instance == null) {
            instance = new AuthStore(context.getApplicationContext());
        }
        return instance;
    }

    private AuthStore(Context context) {
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    public String getToken() {
        // Null until setToken has stored a value.
        return preferences.getString(AUTH_TOKEN, null);
    }

    public void setToken(String token) {
        // apply writes to disk asynchronously and reports no failure, but reads in this process
        // see the new value at once.
        preferences.edit().putString(AUTH_TOKEN, token).apply();
    }
}
