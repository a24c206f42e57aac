package com.drabeza.kiwi.sdk.util.backup;

import android.app.backup.BackupManager;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * Tells the Backup Manager that the preferences it listens to changed, so they get backed up.
 */
public class BackupPreferenceListener implements SharedPreferences.OnSharedPreferenceChangeListener {

    private final BackupManager backupManager;

    public BackupPreferenceListener(Context context) {
        this.backupManager = new BackupManager(context);
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        // Runs for every changed key. Calls made before the next backup runs amount to a single
        // backup request.
        backupManager.dataChanged();
    }
}
