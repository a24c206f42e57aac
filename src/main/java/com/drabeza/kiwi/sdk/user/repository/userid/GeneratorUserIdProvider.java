/*
 * Last link of the chain: answers every request with a random UUID string, generated on the first
 * call and reused by this instance after that.
 */
package com.drabeza.kiwi.sdk.user.repository.userid;

import android.support.annotation.NonNull;

import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.UUID;

/**
 * Provides a unique random user id, generated using the UUID utility
 *
 */
public class GeneratorUserIdProvider extends UserIdProvider {
    private String generatedUserId;

    @Override
    public void provide(@NonNull Callback callback) {
        KLog.d(this, "KIWI_SDK", "UserId requested to GeneratorUserIdProvider");

        // Caching keeps repeated requests to this instance from getting different ids. A new
        // ChainUserIdProvider gets a new generator, and so a new id, unless an earlier link saved
        // one.
        if (generatedUserId == null) {
            KLog.d(this, "KIWI_SDK", "Generating userId");
            generatedUserId = UUID.randomUUID().toString();
            KLog.d(this, "KIWI_SDK", "[user] new userId generated: {0}", generatedUserId);
        }
        callback.onSuccess(generatedUserId);
    }
}
