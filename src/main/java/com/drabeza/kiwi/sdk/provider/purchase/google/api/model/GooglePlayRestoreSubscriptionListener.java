/*
 * Callback for a restore: success and invalid each carry the SubscriptionResult, while error
 * carries nothing.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public interface GooglePlayRestoreSubscriptionListener {

    void onSuccess(SubscriptionResult result);

    void onInvalid(SubscriptionResult result);

    void onError();
}
