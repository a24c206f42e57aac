/*
 * Callback for a query of owned Google Play subscriptions: the owned sku strings on success, or an
 * error with no detail.
 */
package com.drabeza.kiwi.sdk.provider.purchase.google.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.List;

@Keep
public interface FetchGooglePlaySubscriptionsListener {

    void onSuccess(List<String> ownedSkus);

    void onError();
}
