/*
 * Serves what Kiwi knows of the user through one process-wide instance built on the application
 * context. getUserInfo builds a UserInfo from the device and user context singletons.
 * getSubscriptions reads the subscriptions that KiwiSDK holds locally.
 */
package com.drabeza.kiwi.sdk.user;

import android.content.Context;

import com.drabeza.kiwi.sdk.api.KiwiSDK;
import com.drabeza.kiwi.sdk.api.model.Subscription;
import com.drabeza.kiwi.sdk.api.model.UserInfo;
import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserContext;
import com.drabeza.kiwi.sdk.user.model.UserInfoBuilder;

import java.util.Set;

/**
 * Gives what Kiwi knows of the user. getUserInfo waits for the user id, so it must not run on the
 * main thread.
 */
public class UserInfoProvider {

    private static UserInfoProvider instance;

    private final Context context;

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public static synchronized UserInfoProvider getInstance(Context context) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the singleton holds no
            // Activity. Later calls ignore their argument.
            instance = new UserInfoProvider(context.getApplicationContext());
        }
        return instance;
    }

    private UserInfoProvider(Context context) {
        this.context = context;
    }

    public UserInfo getUserInfo() {
        return UserInfoBuilder.create()
                .withDeviceContext(DeviceInfo.getInstance(context))
                .withUserContext(UserContext.getInstance(context))
                .build();
    }

    public Set<Subscription> getSubscriptions() {
        return KiwiSDK.getInstance(context).subscription().getLocalSubscriptions();
    }
}
