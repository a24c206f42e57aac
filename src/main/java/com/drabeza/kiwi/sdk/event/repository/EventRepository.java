/*
 * Stores each tracked event as a JSON row in the EVENTS table, together with its time. Events are
 * handed back oldest first in id order for sending, and the sent rows are then deleted by id;
 * age-based cleanup deletes by EVENT_TIME instead. A separate counter in the shared Kiwi
 * preferences file supplies rising sequential event ids, independent of the table. onCreate and
 * onUpgrade are static hooks for the database helper.
 */
package com.drabeza.kiwi.sdk.event.repository;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.drabeza.kiwi.sdk.event.model.EventData;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.database.LocalDatabaseHelper;
import com.drabeza.kiwi.sdk.util.log.KLog;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stores tracked events, as JSON with their time, in the EVENTS table of the local database.
 */
public class EventRepository {

    static final String TABLE = "EVENTS";
    /**
     * AuthStore and SessionManager use the same preferences file, so this key must stay distinct
     * from their keys.
     */
    private static final String SEQUENTIAL_EVENT_ID = "SEQUENTIAL_EVENT_ID";

    private final LocalDatabaseHelper databaseHelper;
    private final SharedPreferences preferences;

    public EventRepository(Context context) {
        this.databaseHelper = LocalDatabaseHelper.getInstance(context);
        this.preferences = context.getSharedPreferences("kiwi_local_preferences", Context.MODE_PRIVATE);
    }

    public static void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT stops deleted _id values from being reused, so ordering by _id in
        // findOldest matches insertion order.
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, EVENT_TIME INTEGER NOT NULL, EVENT TEXT NOT NULL)");
    }

    public static void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table and discards all unsent events.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    public boolean insert(EventData event) {
        try {
            ContentValues values = new ContentValues();
            values.put("EVENT_TIME", event.getEventTime());
            values.put("EVENT", JsonUtils.writeValueAsString(event));
            // SQLiteDatabase.insert returns -1 on failure instead of throwing. Both that case and
            // any exception, such as a serialization error, give false.
            return databaseHelper.getWritableDatabase().insert(TABLE, null, values) != -1;
        } catch (Exception e) {
            KLog.e(this, "KIWI_SDK", "Error inserting event. message={0}", e.getMessage(), e);
            return false;
        }
    }

    /**
     * A counter kept in the preferences, so ids keep rising across launches and are known before
     * the event is stored.
     */
    public Integer getNextSequentialEventId() {
        synchronized (EventRepository.class) {
            // Starts at 1 on a fresh install, since the stored default is 0. The class lock makes
            // the read, increment and write atomic within this process. apply updates the
            // in-memory value at once, so the next call sees it before the disk write.
            int next = preferences.getInt(SEQUENTIAL_EVENT_ID, 0) + 1;
            preferences.edit().putInt(SEQUENTIAL_EVENT_ID, next).apply();
            return next;
        }
    }

    public int deleteEventsOlderThan(long time) {
        // Strictly older: an event whose EVENT_TIME equals time is kept. Returns the number of
        // rows removed.
        return databaseHelper.getWritableDatabase().delete(TABLE, "EVENT_TIME < ?", new String[]{String.valueOf(time)});
    }

    /**
     * Up to limit stored events by id, oldest first.
     */
    public Map<Long, EventData> findOldest(int limit) {
        Map<Long, EventData> events = new LinkedHashMap<Long, EventData>();
        // Orders by _id, and the limit is passed as a string; for example, limit 100 reads at most
        // the first 100 rows.
        Cursor cursor = databaseHelper.getReadableDatabase().query(TABLE, new String[]{"_id", "EVENT"}, null, null, null, null, "_id", String.valueOf(limit));
        try {
            while (cursor.moveToNext()) {
                // The LinkedHashMap keeps the cursor's id order for the caller.
                events.put(cursor.getLong(0), JsonUtils.readValue(cursor.getString(1), EventData.class));
            }
        } finally {
            cursor.close();
        }
        return events;
    }

    public void delete(Collection<Long> ids) {
        for (Long id : ids) {
            // Runs one delete per id with no transaction, so a failure partway through leaves the
            // earlier ids already deleted.
            databaseHelper.getWritableDatabase().delete(TABLE, "_id = ?", new String[]{String.valueOf(id)});
        }
    }
}
