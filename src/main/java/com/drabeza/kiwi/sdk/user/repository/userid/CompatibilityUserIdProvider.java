/*
 * Second link of the chain: reads USER_ID from the kiwi_remote_preferences file and answers with
 * it if present, otherwise passes the request on.
 */
package com.drabeza.kiwi.sdk.user.repository.userid;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.drabeza.kiwi.sdk.user.repository.UserRepository;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * Retrieves UserId from the remote shared preferences for compatibility reasons
 *
 */
public class CompatibilityUserIdProvider extends UserIdProvider {
    private SharedPreferences preferences;

    public CompatibilityUserIdProvider(Context context) {
        preferences = context.getSharedPreferences("kiwi_remote_preferences", Context.MODE_PRIVATE);

    }
    @Override
    public void provide(@NonNull Callback callback) {
        KLog.d(this, "KIWI_SDK", "UserId requested to CompatibilityUserIdProvider");
        // Unlike LocalUserIdProvider it does not wrap the callback, so an id found later in the
        // chain is not written to this file.
        String userId = preferences.getString(UserRepository.PreferenceKey.USER_ID.name(), null);
        if (userId != null) {
            callback.onSuccess(userId);
        } else {
            super.failOrNext(callback);
        }
    }
}
