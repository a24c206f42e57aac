/*
 * Exposes the user's identifiers through one UserRepository, created with the single instance.
 * getUserId blocks the calling thread on the repository's asynchronous id request for up to 15
 * seconds, so the calling thread must be able to wait. The other getters read stored preferences,
 * and the Android id falls back to the system setting when none is stored.
 */
package com.drabeza.kiwi.sdk.context.user;

import android.content.Context;
import android.provider.Settings;

import com.drabeza.kiwi.sdk.user.repository.UserRepository;
import com.drabeza.kiwi.sdk.user.repository.UserRepository.PreferenceKey;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.TimeUnit;

/**
 * The user as Kiwi knows them: the user id resolved (and validated) by the UserRepository, and the
 * ids kept in its preferences.
 */
public class UserContext {

    /**
     * Upper bound for the wait in getUserId; when it runs out, the caller gets null.
     */
    private static final long USER_ID_TIMEOUT_SECONDS = 15;

    private static UserContext instance;

    private final Context context;
    private final UserRepository userRepository;

    public static synchronized UserContext getInstance(Context context) {
        if (instance == null) {
            instance = new UserContext(context.getApplicationContext());
        }
        return instance;
    }

    private UserContext(Context context) {
        this.context = context;
        this.userRepository = new UserRepository(context);
    }

    public UserRepository getUserRepository() {
        return userRepository;
    }

    /**
     * Waits for the user id; null when it can't be had in time.
     */
    public String getUserId() {
        try {
            // A timeout, an interruption or a failed request all reach the catch and return null,
            // so callers must handle a missing id.
            return userRepository.requestUserId().get(USER_ID_TIMEOUT_SECONDS, TimeUnit.SECONDS);
        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "Could not resolve the user id. message={0}", e.getMessage(), e);
            return null;
        }
    }

    public String getAndroidId() {
        String androidId = userRepository.getPreference(PreferenceKey.ANDROID_ID);
        // A stored value wins. Only when none is stored is the system ANDROID_ID read, and that
        // value is not written back.
        return androidId != null ? androidId : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getImei() {
        return userRepository.getPreference(PreferenceKey.IMEI);
    }

    public String getAdvertisingId() {
        return userRepository.getPreference(PreferenceKey.ADVERTISING_ID);
    }

    public String getPushToken() {
        return userRepository.getPreference(PreferenceKey.PUSH_TOKEN);
    }

    public String getPlatformAccountEmail() {
        // Returns the PLATFORM_ACCOUNT_EMAILS preference as one string.
        return userRepository.getPreference(PreferenceKey.PLATFORM_ACCOUNT_EMAILS);
    }
}
