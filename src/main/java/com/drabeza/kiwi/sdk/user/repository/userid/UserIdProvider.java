/*
 * Defines a chain of user id sources: each provider's provide reports through the Callback, and on
 * failure calls failOrNext, which passes the same callback to the next provider or, at the end of
 * the chain, calls onFailure.
 */
package com.drabeza.kiwi.sdk.user.repository.userid;

import android.support.annotation.NonNull;

import com.drabeza.kiwi.sdk.util.log.KLog;

public abstract class UserIdProvider {

    private UserIdProvider nextProvider;

    public interface Callback {
        public void onSuccess(String userId);
        public void onFailure();
    }

    public abstract void provide(@NonNull Callback callback);


    protected void failOrNext(@NonNull Callback callback){
        if (nextProvider == null) {
            KLog.d(this, "KIWI_SDK", "UserIdProvider failed");
            callback.onFailure();
        } else {
            KLog.d(this, "KIWI_SDK", "UserIdProvider failed, trying next...");
            nextProvider.provide(callback);
        }
    }


    /**
     * Passing null ends the chain at this provider.
     */
    public void setNextProvider(UserIdProvider nextProvider) {
        this.nextProvider = nextProvider;
    }
}
