package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * Same answers as a registration.
 */
@Keep
public interface RestoreSubscriptionListener extends RegisterSubscriptionListener {
}
