/*
 * Manages the SDK's single SQLite database through one process-wide helper built from the
 * application context. Table creation and upgrades are passed to the event table and then the sync
 * buffer table, in that order. deleteDatabase closes the helper before removing the file.
 */
package com.drabeza.kiwi.sdk.util.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.drabeza.kiwi.sdk.event.repository.EventRepository;
import com.drabeza.kiwi.sdk.sync.buffer.repository.SyncBufferTable;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.io.File;

public class LocalDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "KIWI_SDK_LOCAL";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the old and new numbers the next
     * time the database is opened.
     */
    private static final int DATABASE_VERSION = 3;
    private static LocalDatabaseHelper instance;

    private File databaseFile;

    public static synchronized LocalDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            // The application context is stored so the singleton does not hold a shorter-lived
            // context.
            instance = new LocalDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    private LocalDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        databaseFile = context.getDatabasePath(DATABASE_NAME);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
       EventRepository.onCreate(db);
       SyncBufferTable.onCreate(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        EventRepository.onUpgrade(db, oldVersion, newVersion);
        SyncBufferTable.onUpgrade(db, oldVersion, newVersion);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public void deleteDatabase() {
        try {
            // Closes the open connection before removing the file; a later open through this same
            // helper creates a new file and runs onCreate.
            this.close();
            databaseFile.delete();
        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "Delete database FAILED!", e);
        }
    }

}
