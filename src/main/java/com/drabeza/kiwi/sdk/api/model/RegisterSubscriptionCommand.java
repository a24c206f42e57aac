/*
 * Registration command; every field and chained setter comes from SubscriptionCommand.
 */
package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class RegisterSubscriptionCommand extends SubscriptionCommand<RegisterSubscriptionCommand> {
}
