/*
 * Keeps outgoing items in one SQLite table, each row a buffer type and a JSON string. insert adds
 * a row, find reads all rows of one type in id order, and delete removes a row by the id that find
 * returned. Callers pass in the open database, and onCreate or onUpgrade must have made the table
 * first.
 */
package com.drabeza.kiwi.sdk.sync.buffer.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The SYNC_BUFFER table of the local database: items waiting to be sent, each a JSON document under
 * its buffer type.
 */
public class SyncBufferTable {

    static final String TABLE = "SYNC_BUFFER";

    public static void onCreate(SQLiteDatabase db) {
        // _id is AUTOINCREMENT, so ids only grow and ordering by _id gives insertion order. TYPE
        // holds the enum constant's name, so renaming a constant leaves older rows unmatched by
        // find.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, TYPE TEXT NOT NULL, DATA TEXT NOT NULL)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every schema upgrade drops the table, so any items still buffered at that moment are
        // lost.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public static boolean insert(SQLiteDatabase db, SyncBufferType type, String data) {
        ContentValues values = new ContentValues();
        values.put("TYPE", type.name());
        values.put("DATA", data);
        // SQLiteDatabase.insert returns -1 on failure; any other value is the new row id.
        return db.insert(TABLE, null, values) != -1;
    }

    /**
     * The items of the type by id, oldest first.
     */
    public static Map<Long, String> find(SQLiteDatabase db, SyncBufferType type) {
        // A LinkedHashMap keeps the cursor's ascending-_id order, where a HashMap would not.
        Map<Long, String> items = new LinkedHashMap<Long, String>();
        Cursor cursor = db.query(TABLE, new String[]{"_id", "DATA"}, "TYPE = ?", new String[]{type.name()}, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                items.put(cursor.getLong(0), cursor.getString(1));
            }
        } finally {
            // Closing in finally releases the cursor even when a read throws.
            cursor.close();
        }
        return items;
    }

    public static void delete(SQLiteDatabase db, Long id) {
        db.delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
    }
}
