/*
 * Persists install-level values in a private SharedPreferences file, keyed by the name() of
 * AppInstallKey constants. recordInstallation writes a random install id and the current time in
 * epoch milliseconds, and isAppInstalled reports true once that id exists; calling
 * recordInstallation again replaces both. Each key also has a parallel "_last" slot with its own
 * getters and putters.
 */
package com.drabeza.kiwi.sdk.appinstall.repository;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Date;
import java.util.UUID;

public class AppInstallStore {

    private SharedPreferences preferences;

    public AppInstallStore(Context context) {
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    public void recordInstallation() {
        putString(AppInstallKey.APP_INSTALL_ID, new InstallIdGenerator().generateId());

        putLong(AppInstallKey.APP_INSTALLED_AT, new Date().getTime());
    }

    public boolean isAppInstalled() {
        return getString(AppInstallKey.APP_INSTALL_ID) != null;
    }

    public String getString(AppInstallKey key) {
        return preferences.getString(key.name(), null);
    }

    /**
     * Returns 0 when nothing is stored, so a stored 0 cannot be told apart from an absent value;
     * reading a key that was written as a String throws ClassCastException.
     */
    public Long getLong(AppInstallKey key) {
        return preferences.getLong(key.name(), 0L);
    }

    // "_last" keys hold the previously stored value of a key
    public Long getLastLong(AppInstallKey key) {
        return preferences.getLong(key.name()+"_last", 0L);
    }

    public String getLastString(AppInstallKey key) {
        return preferences.getString(key.name()+"_last", null);
    }

    /**
     * Null values are ignored rather than removing the key, so a written key cannot be cleared
     * through these methods; apply() updates memory at once and writes to disk in the background.
     */
    public void putString(AppInstallKey key, String value) {
        if (value!=null){
            preferences.edit().putString(key.name(), value).apply();
        }
    }

    public void putLong(AppInstallKey key, Long value) {
        if (value!=null){
            preferences.edit().putLong(key.name(), value).apply();
        }
    }

    public void putLastString(AppInstallKey key, String value) {
        if (value!=null){
            preferences.edit().putString(key.name()+"_last", value).apply();
        }
    }

    public void putLastLong(AppInstallKey key, Long value) {
        if (value!=null){
            preferences.edit().putLong(key.name()+"_last", value).apply();
        }
    }

    /**
     * Stored under name(), so renaming a constant loses access to values saved under the old name.
     */
    public enum AppInstallKey {
        APP_INSTALL_ID,
        DEVICE_SYSTEM_NAME,
        DEVICE_SYSTEM_VERSION,
        DEVICE_COUNTRY,
        DEVICE_LANGUAGE,
        DEVICE_TIMEZONE,
        DEVICE_MANUFACTURER,
        DEVICE_MODEL,
        APP_INSTALLED_AT,
        APP_VERSION,
        APP_SCENARIO_ID,
        SCENARIO_LAST_UPDATED_AT,
        APP_SDK_VERSION
    }

    final class InstallIdGenerator {

        private InstallIdGenerator() {}

        String generateId() {
            return UUID.randomUUID().toString();
        }
    }

}
