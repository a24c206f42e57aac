/*
 * First link of the chain: reads USER_ID from kiwi_local_preferences, the same file UserRepository
 * uses, and answers with it if present.
 */
package com.drabeza.kiwi.sdk.user.repository.userid;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;

import com.drabeza.kiwi.sdk.user.repository.UserRepository;
import com.drabeza.kiwi.sdk.util.log.KLog;

/**
 * Provides the UserId stored in Kiwi local SharedPreferences
 *
 */
public class LocalUserIdProvider extends UserIdProvider {

    private SharedPreferences preferences;

    public LocalUserIdProvider(Context context) {
        preferences = context.getSharedPreferences("kiwi_local_preferences",
                                                   Context.MODE_PRIVATE);
    }

    @Override
    public void provide(@NonNull Callback callback) {
        KLog.d(this, "KIWI_SDK", "UserId requested to LocalUserIdProvider");
        String userId = preferences.getString(UserRepository.PreferenceKey.USER_ID.name(), null);
        if (userId != null) {
            callback.onSuccess(userId);
        } else {
            // Wraps the callback so whichever later provider finds an id has it written to this
            // file, and the next request stops here.
            failOrNext(new PersistingCallback(preferences, callback));
        }
    }
}
