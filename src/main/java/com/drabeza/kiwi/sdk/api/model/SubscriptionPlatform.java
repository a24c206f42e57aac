/*
 * Store a subscription comes from, used by Subscription and SubscriptionCommand.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public enum SubscriptionPlatform {
    GOOGLE,
    MOZCA,
    SBS
}
