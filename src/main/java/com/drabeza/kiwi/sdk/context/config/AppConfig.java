/*
 * Reads the application key and the server base URL once from the manifest's application
 * meta-data, and builds endpoint URLs by joining that base with a ConfigKey path. A single lazily
 * created instance holds the Bundle. When the meta-data can't be read, an empty Bundle is kept
 * instead, so lookups return null rather than fail.
 */
package com.drabeza.kiwi.sdk.context.config;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * Kiwi's settings, read from the app manifest's application meta-data: the application key
 * (com.drabeza.kiwi.APPLICATION_KEY) and the server URL (com.drabeza.kiwi.SERVER_URL).
 */
public class AppConfig {

    private static final String APPLICATION_KEY = "com.drabeza.kiwi.APPLICATION_KEY";
    private static final String SERVER_URL = "com.drabeza.kiwi.SERVER_URL";
    private static final int EVENTS_MAX_AGE_IN_DAYS = 7;

    private static AppConfig instance;

    private final Bundle metaData;

    public static synchronized AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig(context.getApplicationContext());
        }
        return instance;
    }

    private AppConfig(Context context) {
        Bundle bundle = null;
        try {
            bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            KLog.e(this, "KIWI_SDK", "Could not read the app meta-data. message={0}", e.getMessage(), e);
        }
        // metaData is null when the manifest declares none, and also after the lookup failure
        // above. Keeping an empty Bundle makes every getter null-safe.
        this.metaData = bundle != null ? bundle : new Bundle();
    }

    public String getApplicationKey() {
        return metaData.getString(APPLICATION_KEY);
    }

    /**
     * The endpoint's URL, or null when the app ships no server URL.
     */
    public String getUrl(ConfigKey key) {
        String serverUrl = metaData.getString(SERVER_URL);
        if (serverUrl == null) {
            return null;
        }
        // Adds a slash only when one is missing. For example, base "B" with SEND_EVENTS gives
        // "B/v1/events", and base "B/" gives the same result, not "B//v1/events".
        return (serverUrl.endsWith("/") ? serverUrl : serverUrl + "/") + key.getPath();
    }

    /**
     * Fixed at 7 days; it is not read from the meta-data.
     */
    public int getEventsMaxAgeInDays() {
        return EVENTS_MAX_AGE_IN_DAYS;
    }
}
