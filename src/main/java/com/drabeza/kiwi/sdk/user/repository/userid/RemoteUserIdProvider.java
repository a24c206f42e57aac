/*
 * Third link of the chain: looks for a user id in kiwi_backup_preferences, which the Android
 * Backup Manager restores. On the first call the preferences are not yet opened, so it requests a
 * restore and waits up to one second. A restore that finishes in time reads the id from the newly
 * opened preferences. Once they are open, later calls read them directly. Each hand-off to the
 * next provider goes through the overridden failOrNext, so an id found further down is saved into
 * the backup preferences.
 */
package com.drabeza.kiwi.sdk.user.repository.userid;

import android.app.backup.BackupManager;
import android.app.backup.RestoreObserver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;

import com.drabeza.kiwi.sdk.user.repository.UserRepository;
import com.drabeza.kiwi.sdk.util.backup.BackupPreferenceListener;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.concurrent.TimeUnit;

/**
 * Provides the UserId restored by the Backup Manager
 *
 */
public class RemoteUserIdProvider extends UserIdProvider {
    /**
     * If the restore has not finished within one second, the request moves on.
     */
    private static final long RESTORE_TIMEOUT_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Stays null until a restore finishes, times out or fails to start; provide uses the null
     * state to tell whether a restore was already tried.
     */
    private SharedPreferences preferences;
    private BackupPreferenceListener backupListener;

    private final Context context;

    public RemoteUserIdProvider(Context context) {
        this.context = context;
    }

    @Override
    public synchronized void provide(@NonNull Callback callback) {
        KLog.d(this, "KIWI_SDK", "UserId requested to RemoteUserIdProvider");

        if (preferences != null) {
            String userId = preferences.getString(UserRepository.PreferenceKey.USER_ID.name(), null);
            if (userId != null) {
                callback.onSuccess(userId);
            } else {
                failOrNext(new PersistingCallback(preferences, callback));
            }
        } else {
            // Started only when requestRestore returns 0; onFinish moves the chain on.
            final CountDownTimer timer = new CountDownTimer(RESTORE_TIMEOUT_MILLIS,
                                                            RESTORE_TIMEOUT_MILLIS) {

                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    KLog.d(this, "KIWI_SDK", "RemoteUserIdProvider timed out");
                    failOrNext(callback);
                }
            };

            int res =
                    new BackupManager(context).requestRestore(new RestoreObserver() {
                        @Override
                        public void restoreStarting(int numPackages) {
                            KLog.d(this, "KIWI_SDK",
                                   "RemoteUserIdProvider restore starting");
                        }

                        @Override
                        public void restoreFinished(int error) {
                            KLog.d(this, "KIWI_SDK",
                                   "RemoteUserIdProvider restore finished");

                            // Only the first path to open the preferences answers; if the timer
                            // already opened them through failOrNext, this callback does nothing.
                            if (preferences == null) {
                                // Cancels the timeout so the chain isn't continued a second time.
                                timer.cancel();
                                ensurePreferences();

                                String userId = preferences.getString(
                                        UserRepository.PreferenceKey.USER_ID.name(),
                                        null);

                                if (userId != null) {
                                    callback.onSuccess(userId);
                                } else {
                                    // This goes through the override below, so an id found later
                                    // is saved into these preferences.
                                    failOrNext(callback);
                                }
                            }
                        }
                    });

            // A nonzero result means no restore will run, so the chain moves on without starting
            // the timer.
            if (res != 0) {
                KLog.e(this, "KIWI_SDK",
                       "Failed to restore backup with error code {}",
                       res);

                failOrNext(callback);
            } else {
                timer.start();
            }
        }
    }

    @Override
    public void failOrNext(@NonNull Callback callback) {
        // Opens the preferences first so the wrapper has a file to write to; this also makes later
        // calls skip the restore.
        ensurePreferences();
        super.failOrNext(new PersistingCallback(preferences, callback));
    }

    /**
     * Opens kiwi_backup_preferences and registers a BackupPreferenceListener once per instance.
     * The listener is kept in a field because SharedPreferences holds change listeners only
     * weakly.
     */
    private void ensurePreferences() {
        if (preferences == null) {
            backupListener = new BackupPreferenceListener(context);
            preferences = context.getSharedPreferences("kiwi_backup_preferences",
                                                       Context.MODE_PRIVATE);
            preferences.registerOnSharedPreferenceChangeListener(backupListener);
        }
    }
}
