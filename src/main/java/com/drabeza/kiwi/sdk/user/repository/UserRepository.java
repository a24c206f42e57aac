/*
 * Wraps the kiwi_local_preferences store and turns the asynchronous user id provider chain into a
 * Future. requestUserId queues a task on a single-thread executor that waits on a lock until the
 * provider callback stores an id. The task then checks the id against the install validation
 * service and returns it. Install state, the validation flag and string preferences, each with a
 * parallel "_last" key, all live in that same preferences file.
 */
package com.drabeza.kiwi.sdk.user.repository;

import android.content.Context;
import android.content.SharedPreferences;

import com.drabeza.kiwi.sdk.user.repository.userid.ChainUserIdProvider;
import com.drabeza.kiwi.sdk.user.repository.userid.UserIdProvider;
import com.drabeza.kiwi.sdk.user.service.AppInstallValidator;
import com.drabeza.kiwi.sdk.user.service.model.AppInstallValidationResponse;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Stores the local user preferences and resolves the user id
 *
 */
public class UserRepository {
    /**
     * Cached once resolved; while it is non-null, requestUserId skips the provider chain and the
     * queued task goes straight to validation.
     */
    private String userId;
    /**
     * A single thread runs queued requests one after another, so two tasks never validate at the
     * same time.
     */
    private ExecutorService executor = Executors.newSingleThreadExecutor();
    private final Context context;
    private final SharedPreferences preferences;
    private final UserIdProvider userIdProvider;
    private AppInstallValidator validationService;

    public UserRepository(Context context) {
        this.context = context;
        this.preferences = context.getSharedPreferences("kiwi_local_preferences",
                                                        Context.MODE_PRIVATE);
        this.userIdProvider = new ChainUserIdProvider(context);
        this.validationService = AppInstallValidator.getInstance(context);
    }

    public Future<String> requestUserId() {
        // A fresh lock per call pairs this task with this call's provider callback: the task waits
        // on it and the callback notifies it.
        final Object lock = new Object();
        final Future<String> future = executor.submit(new Callable<String>() {
            @Override
            public String call() throws Exception {
                synchronized (lock) {
                    // Looping on the field covers spurious wakeups and the case where the callback
                    // already set the id before the wait began. If the providers fail instead,
                    // cancel(true) interrupts this wait.
                    while (userId == null) {
                        lock.wait();
                    }
                }

                KLog.d(this, "KIWI_SDK",
                       "Got userId from provider: {}", userId);

                // Validation may swap in a corrected id, and the result is cached for later calls.
                userId = validateUserId(userId);

                return userId;
            }
        });

        // Only asks the providers when no id is cached. The task was submitted first, so the
        // notify may arrive before or after the task starts waiting.
        if (userId == null) {
            userIdProvider.provide(new UserIdProvider.Callback() {
                @Override
                public void onSuccess(String userId) {
                    // Written before notifyAll so the woken task finds a non-null id.
                    UserRepository.this.userId = userId;

                    synchronized (lock) {
                        lock.notifyAll();
                    }
                }

                @Override
                public void onFailure() {
                    // A failed chain cancels the future, so get() throws CancellationException
                    // rather than returning null.
                    future.cancel(true);
                }
            });
        }

        return future;
    }

    /**
     * Mark that this user install if valid
     *
     * @return boolean indicating if this method was able to set this register as valid
     */
    public boolean markInstalled() {
        // apply writes asynchronously, and the method returns true whether or not the write
        // reaches disk.
        preferences.edit()
                   .putBoolean(PreferenceKey.IS_INSTALLED.name(), true)
                   .apply();
        return true;
    }

    public boolean isInstalled() {
        return preferences.getBoolean(PreferenceKey.IS_INSTALLED.name(), false);
    }

    public String getPreference(PreferenceKey preferenceKey) {
        return preferences.getString(preferenceKey.name(), null);
    }
    
    /**
     * Values sit under the key name plus "_last", for example USER_ID_last, beside the current
     * value stored under USER_ID.
     */
    public String getLastPreference(PreferenceKey preferenceKey) {
        return preferences.getString(preferenceKey.name() + "_last", null);
    }

    /**
     * Null values are ignored, so a stored value can't be cleared through this method.
     */
    public void setPreference(PreferenceKey preferenceKey, String value) {
        if (value != null) {
            preferences.edit()
                       .putString(preferenceKey.name(), value)
                       .apply();
        }
    }

    public void setLastPreference(PreferenceKey preferenceKey, String value) {
        if (value != null) {
            preferences.edit()
                       .putString(preferenceKey.name() + "_last", value)
                       .apply();
        }
    }

    /**
     * Only a null server response leaves the VALIDATED_USER_ID flag unset, so the next request
     * tries again. Any response sets it. When the app is not marked installed, the flag is set at
     * once and no server call is made.
     */
    private String validateUserId(String userId) {
        Boolean validated = preferences.getBoolean(PreferenceKey.VALIDATED_USER_ID.name(), false);

        if (!validated) {
            if (isInstalled()) {
                AppInstallValidationResponse appInstallValidationResponse = validationService.validateAppInstall(
                        userId);

                if (appInstallValidationResponse != null) {
                    // Only the NEED_FIX_USER_ID status changes the id; any other status keeps it
                    // but still sets the validated flag.
                    if (appInstallValidationResponse.getStatus()
                                                    .equals(AppInstallValidationResponse.ValidationStatus.NEED_FIX_USER_ID.getValue())) {
                        KLog.i(UserRepository.this, "KIWI_SDK",
                               "AppInstallValidationService told us that the userId was wrong." +
                               "UserId is being update from {0} to {1}",

                               userId,
                               appInstallValidationResponse.getFixedUserId());

                        userId = appInstallValidationResponse.getFixedUserId();
                        // Persists the corrected id under USER_ID in these local preferences,
                        // which LocalUserIdProvider reads first on the next lookup.
                        setPreference(PreferenceKey.USER_ID, appInstallValidationResponse.getFixedUserId());
                    }

                    preferences.edit().putBoolean(PreferenceKey.VALIDATED_USER_ID.name(), true).apply();

                } else {
                    KLog.w(UserRepository.this, "KIWI_SDK",
                           "Could not retrieve a response from appInstallValidationService. Will try to validate userId {} later",
                           userId);
                }
            } else {
                preferences.edit().putBoolean(PreferenceKey.VALIDATED_USER_ID.name(), true)
                           .apply();
                KLog.d(UserRepository.this, "KIWI_SDK",
                       "Will validate userId after install");
            }
        }
        return userId;
    }

    /**
     * Enum names are used as the preference keys, so renaming a constant orphans values already
     * stored under the old name.
     */
    public enum PreferenceKey {
        IS_INSTALLED,
        USER_ID,
        PUSH_TOKEN,
        ADVERTISING_ID,
        ANDROID_ID,
        IMEI,
        PLATFORM_ACCOUNT_EMAILS,
        VALIDATED_USER_ID,
        USER_INFO,
        SUBSCRIPTIONS,
        PURCHASES,
        SCENARIO,
        SHARED_SETTINGS,
        PRIVATE_SETTINGS
    }
}
