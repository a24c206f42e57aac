package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.device.DeviceInfo;
import com.drabeza.kiwi.sdk.context.user.UserContext;
import com.drabeza.kiwi.sdk.user.repository.UserRepository;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * Kiwi's entry point, one per process: subscription(), user() and config().
 */
@Keep
public class KiwiSDK {

    private static KiwiSDK instance;

    private final KiwiSubscription subscription;
    private final KiwiUser user;
    private final KiwiConfig config;

    /**
     * Only the application context is kept, so an Activity passed in is not held.
     */
    public static synchronized KiwiSDK getInstance(Context context) {
        // synchronized, so two threads cannot build two instances. Only the context of the first
        // call is used.
        if (instance == null) {
            instance = new KiwiSDK(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The first start records the app install; each start resolves the user id in the background
     * (validated with the server once the app is installed).
     */
    private KiwiSDK(Context context) {
        // Device info and the user repository are set up before the parts below, since
        // KiwiSubscription reads the user repository in its constructor.
        DeviceInfo.getInstance(context);
        UserRepository userRepository = UserContext.getInstance(context).getUserRepository();
        // The install is recorded before the user id is requested, since that request is validated
        // once the app is installed.
        userRepository.markInstalled();
        userRepository.requestUserId();
        this.subscription = new KiwiSubscription(context);
        this.user = new KiwiUser(context);
        this.config = new KiwiConfig(context);
    }

    public KiwiSubscription subscription() {
        return subscription;
    }

    public KiwiUser user() {
        return user;
    }

    public KiwiConfig config() {
        return config;
    }
}
