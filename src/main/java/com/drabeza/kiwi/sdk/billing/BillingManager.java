/*
 * Process-wide singleton that answers whether the user is subscribed, judged from the
 * subscriptions UserInfoProvider returns.
 */
package com.drabeza.kiwi.sdk.billing;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.user.UserInfoProvider;

public class BillingManager {

    private static BillingManager instance;

    private final UserInfoProvider userInfoProvider;

    /**
     * Synchronized lazy creation gives one instance; it keeps the application context, and
     * contexts passed on later calls are ignored.
     */
    public static synchronized BillingManager getInstance(Context context) {
        if (instance == null) {
            instance = new BillingManager(context.getApplicationContext());
        }
        return instance;
    }

    private BillingManager(Context context) {
        this.userInfoProvider = UserInfoProvider.getInstance(context);
    }

    /**
     * True only when one of the user's subscriptions is active.
     */
    public Boolean isSubscribed() {
        // An empty collection gives false.
        for (Subscription subscription : userInfoProvider.getSubscriptions()) {
            // Comparing against Boolean.TRUE makes a null active flag count as inactive instead of
            // throwing on unboxing.
            if (Boolean.TRUE.equals(subscription.getActive())) {
                return true;
            }
        }
        return false;
    }
}
