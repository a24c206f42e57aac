/*
 * Singleton that keeps the account profile as one JSON string under a single key in a private
 * SharedPreferences file. saveAccountContext and saveSubscriptions load the stored profile, or a
 * new one, replace their part and write the whole profile back. Every public method is
 * synchronized on the instance, so within the process these read-modify-write steps do not
 * interleave and one update cannot erase another.
 */
package com.drabeza.kiwi.sdk.context.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.account.AccountProfile;
import com.drabeza.kiwi.sdk.util.JsonUtils;

import java.util.Map;
import java.util.Set;

/**
 * Keeps the account profile on the device, as JSON. Saving a context or subscriptions alone
 * updates that part of the stored profile.
 */
public class AccountStorage {

    private static final String ACCOUNT_PROFILE = "ACCOUNT_PROFILE";

    private static AccountStorage instance;

    private final SharedPreferences preferences;

    public static synchronized AccountStorage getInstance(Context context) {
        if (instance == null) {
            instance = new AccountStorage(context.getApplicationContext());
        }
        return instance;
    }

    private AccountStorage(Context context) {
        // The file name is fixed, so every caller shares this store.
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    public synchronized void saveAccountProfile(AccountProfile profile) {
        // apply updates the in-memory preferences at once and writes to disk asynchronously, so an
        // immediate getAccountProfile already sees the new JSON.
        preferences.edit().putString(ACCOUNT_PROFILE, JsonUtils.writeValueAsString(profile)).apply();
    }

    public synchronized AccountProfile getAccountProfile() {
        // When nothing is stored, readValue receives null, and callers must handle a null profile.
        return JsonUtils.readValue(preferences.getString(ACCOUNT_PROFILE, null), AccountProfile.class);
    }

    public synchronized void saveAccountContext(Map<String, Map<String, String>> context) {
        AccountProfile profile = storedOrNewProfile();
        profile.setContext(context);
        // The re-entrant lock lets this nested synchronized call proceed on the thread that
        // already holds it.
        saveAccountProfile(profile);
    }

    public synchronized void saveSubscriptions(Set<Subscription> subscriptions) {
        AccountProfile profile = storedOrNewProfile();
        profile.setSubscriptions(subscriptions);
        saveAccountProfile(profile);
    }

    /**
     * Not synchronized itself, but called just from synchronized methods, which hold the lock
     * around the read and write.
     */
    private AccountProfile storedOrNewProfile() {
        AccountProfile profile = getAccountProfile();
        return profile != null ? profile : new AccountProfile();
    }
}
