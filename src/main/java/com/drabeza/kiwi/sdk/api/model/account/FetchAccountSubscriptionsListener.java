/*
 * Subscriptions arrive as a Set, so entries equal by id, transaction id and sku appear just once.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.Set;

@Keep
public interface FetchAccountSubscriptionsListener extends FetchAccountOperationListener {

    void onSuccess(Set<Subscription> accountSubscriptions);
}
