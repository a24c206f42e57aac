package com.drabeza.kiwi.sdk.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.api.model.PrivateSettings;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import org.codehaus.jackson.type.TypeReference;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * The user's data kept by Kiwi. Private settings are stored on the device by namespace; reads and
 * saves run in order on one background thread.
 */
@Keep
public class KiwiUser {

    private static final String PRIVATE_SETTINGS = "PRIVATE_SETTINGS";

    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final SharedPreferences preferences;

    KiwiUser(Context context) {
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    public Future<PrivateSettings> retrieveLocalPrivateSettings(final String namespace) {
        return executor.submit(new Callable<PrivateSettings>() {
            @Override
            public PrivateSettings call() {
                return new PrivateSettings(KiwiUser.this, namespace, loadPrivateSettings().get(namespace));
            }
        });
    }

    public void saveInBackground(final PrivateSettings privateSettings) {
        final Map<String, String> settings = new HashMap<String, String>(privateSettings.getSettings());
        executor.execute(new Runnable() {
            @Override
            public void run() {
                Map<String, Map<String, String>> all = loadPrivateSettings();
                all.put(privateSettings.getNamespace(), settings);
                preferences.edit().putString(PRIVATE_SETTINGS, JsonUtils.writeValueAsString(all)).apply();
            }
        });
    }

    private Map<String, Map<String, String>> loadPrivateSettings() {
        Map<String, Map<String, String>> all = JsonUtils.readValue(preferences.getString(PRIVATE_SETTINGS, null),
                new TypeReference<Map<String, Map<String, String>>>() {
                });
        return all != null ? all : new HashMap<String, Map<String, String>>();
    }
}
