/*
 * Stores pending tracking events in a local SQLite table until they are reported. open must be
 * called before any insert, delete or fetch, since those use the database it sets. Rows are read
 * oldest first by row id and rebuilt into TrackerEvent objects by column position.
 */
package com.drabeza.hermes.sdk.impl.util.tracker;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class TrackerDbAdapter {

    /**
     * The order in COLUMNS fixes the cursor indexes read in populateEvent: 0 row id, 1 time, 2
     * uuid, 3 seq.
     */
    private static final String KEY_ROWID = "_id";
    private static final String KEY_WHEN_HAPPENED = "when_happened";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_SEQ = "seq";

    private static final String[] COLUMNS = new String[] { KEY_ROWID,
        KEY_WHEN_HAPPENED, KEY_UUID, KEY_SEQ };

    private static final String LOG_TAG = "TrackerDbAdapter";

    private static final String DATABASE_TABLE = "events";

    private DatabaseHelper mDbHelper;
    private SQLiteDatabase mDb;
    private final Context mCtx;

    public TrackerDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the events database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * signal the failure
     * 
     * @return this (self reference, allowing this to be chained in an
     *         initialization call)
     * @throws SQLException if the database could be neither opened or created
     */
    public synchronized TrackerDbAdapter open() throws SQLException {
        // Each call builds a new helper, which creates or upgrades the schema when the database is
        // first obtained.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    public synchronized void close() {
        if ((mDb != null) && (mDb.isOpen())) {
            mDbHelper.close();
        }
    }

    public long insertEvent(TrackerEvent event) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(KEY_WHEN_HAPPENED, event.whenOccurred);
        initialValues.put(KEY_UUID, event.uuid);
        initialValues.put(KEY_SEQ, event.seq);

        // SQLiteDatabase.insert returns -1 when the insert fails, so the event then carries id -1.
        event.id = (int) mDb.insert(DATABASE_TABLE, null, initialValues);

        return event.id;
    }

    public void deleteEvent(Integer idEvent) {
        // The id is written directly into the where clause, matching at most one row since _id is
        // the primary key.
        mDb.delete(DATABASE_TABLE, KEY_ROWID + " = " + idEvent, null);
    }

    public Cursor fetchEventsWithLimit(int limit) {
        // Ascending row id gives the oldest stored events first; the limit is passed as a string
        // as the query API requires.
        return mDb.query(DATABASE_TABLE, COLUMNS, null, null, null, null, KEY_ROWID + " asc",
                Integer.toString(limit));
    }

    public static TrackerEvent populateEvent(Cursor cursor) {
        int seqDb = 0;
        try {
            // Any failure reading seq leaves it at 0 instead of aborting the row.
            seqDb = cursor.getInt(3);
        } catch (Exception e) {} //ignore
        
        // The constructor sets a new time and uuid, which the stored values then overwrite.
        TrackerEvent event = new TrackerEvent(seqDb);
        event.id = cursor.getInt(0);
        event.whenOccurred = cursor.getLong(1);
        event.uuid = cursor.getString(2);

        return event;
    }

    private static class DatabaseHelper extends SQLiteOpenHelper {

        private static final int DATABASE_VERSION = 2;
        private static final String DATABASE_NAME = "hermes.tracker.db";

        private static final String DATABASE_CREATE = "create table events ("
            + "_id integer primary key autoincrement, when_happened integer not null, seq integer not null, uuid text not null"
            + ");";

        private static final String TABLE_EVENTS_ADD_SEQ = "alter table events add column seq integer;";

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL(DATABASE_CREATE);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only the step from version 1 to 2 is handled, adding seq as a nullable column; fresh
            // installs create it not null.
            if ((oldVersion == 1) && (newVersion == 2)) {
                try {
                    db.execSQL(TABLE_EVENTS_ADD_SEQ);
                } catch (SQLiteException e) {
                    Log.w(LOG_TAG, "Error occurred during onUpgrade", e);
                }
            }
        }
    }

}
