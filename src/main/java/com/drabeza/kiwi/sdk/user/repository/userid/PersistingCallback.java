/*
 * Callback wrapper that writes a successful id under USER_ID in the given preferences before
 * passing it to the wrapped callback; failures pass through unchanged.
 */
package com.drabeza.kiwi.sdk.user.repository.userid;

import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.user.repository.UserRepository;

/**
 * A wrapper callback that persists the userId retrieved before returning it in success.
 *
 */
public class PersistingCallback implements UserIdProvider.Callback {
    private final SharedPreferences preferences;
    private final UserIdProvider.Callback next;

    public PersistingCallback(SharedPreferences preferences, UserIdProvider.Callback next) {
        this.preferences = preferences;
        this.next = next;
    }

    @Override
    public void onSuccess(String userId) {
        // The write comes before the wrapped callback runs. apply updates memory at once and disk
        // later, so the next read of these preferences sees the id.
        preferences.edit().putString(UserRepository.PreferenceKey.USER_ID.name(), userId)
                   .apply();
        next.onSuccess(userId);
    }

    @Override
    public void onFailure() {
        next.onFailure();
    }
}
