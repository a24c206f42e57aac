package com.drabeza.kiwi.sdk.sync.buffer.repository;

import android.database.sqlite.SQLiteDatabase;

/**
 * The SYNC_BUFFER table of the local database: items waiting to be sent, each a JSON document under
 * its buffer type.
 */
public class SyncBufferTable {

    static final String TABLE = "SYNC_BUFFER";

    public static void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, TYPE TEXT NOT NULL, DATA TEXT NOT NULL)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }
}
