/*
 * Opens the single SQLite database named hermes that EventsDao reads and writes, and defines its
 * tables and schema changes. On first creation onCreate builds eventType, event, eventDetails and
 * inboxMessage, then has EventsDao seed the nine event types. Opening a version 1 database runs
 * onUpgrade, which adds only the inboxMessage table.
 */
package com.drabeza.hermes.sdk.impl.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * Class used to do operations on the events database.<br/>
 */
public class HermesDao extends SQLiteOpenHelper {

	public static final String HERMES_DATABASE = "hermes";
	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade on older databases, and onUpgrade handles
	 * only the 1 to 2 step.
	 */
	public static final int DATABASE_VERSION = 2;

	private static final String EVENT_TYPE_DDL = "create table "
			+ EventsDao.TABLE_EVENT_TYPE + "(" + EventsDao.EVENT_TYPE_ID_COLUMN
			+ " INTEGER PRIMARY KEY, " + EventsDao.EVENT_TYPE_NAME_COLUMN
			+ " TEXT NOT NULL); ";

	/**
	 * Detail rows reference event rows by eventId, and key is NOT NULL, so each extra parameter
	 * that EventsDao.insert writes needs a non-null key.
	 */
	private static final String EVENT_DETAILS_DDL = "create table "
			+ EventsDao.TABLE_EVENT_DETAILS + "(" + EventsDao.EVENT_ID_COLUMN
			+ " INTEGER, " + EventsDao.KEY_COLUMN + " TEXT NOT NULL, "
			+ EventsDao.VALUE_COLUMN + " TEXT NOT NULL, FOREIGN KEY ("
			+ EventsDao.EVENT_ID_COLUMN + ") REFERENCES " + EventsDao.TABLE_EVENT
			+ "(" + EventsDao.EVENT_ID_COLUMN + ")" + ");";

	private static final String EVENTS_DDL = "create table "
			+ EventsDao.TABLE_EVENT + "(" + EventsDao.EVENT_ID_COLUMN
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, "
			+ EventsDao.EVENT_TYPE_ID_COLUMN + " INTEGER NOT NULL, "
			+ EventsDao.URL_COLUMN + " TEXT, " + EventsDao.JSON_COLUMN
			+ " TEXT, " + EventsDao.DATE_COLUMN + " INTEGER, "
			+ "FOREIGN KEY (" + EventsDao.EVENT_TYPE_ID_COLUMN
			+ ") REFERENCES " + EventsDao.TABLE_EVENT_TYPE + "("
			+ EventsDao.EVENT_TYPE_ID_COLUMN + ")" + ");";

	private static final String INBOX_MESSAGE_DDL = "create table "
			+ "inboxMessage" + "("
			+ "inboxMessageId"
			+ " TEXT PRIMARY KEY, "
			+ "inboxMessageAlert"
			+ " TEXT NOT NULL, "
			+ "inboxMessageStatus"
			+ " TEXT NOT NULL, "
			+ "inboxMessageInsertedTime"
			+ " INTEGER NOT NULL, "
			+ "inboxMessageExpirationTime"
			+ " INTEGER, "
			+ "inboxMessageReadTime"
			+ " INTEGER, "
			+ "inboxMessageExtraAttribute" + " TEXT, "
			+ "inboxMessageSynchronized" + " INTEGER"
			+ ");";

	private static HermesDao instance;

	private HermesDao(Context context) {
		super(context, HERMES_DATABASE, null, DATABASE_VERSION);
	}

	/**
	 * Synchronized singleton, so every caller shares one helper and the database object it caches;
	 * the first context passed is the one kept.
	 */
	public static synchronized HermesDao getHermesDao(Context context) {
		if (instance == null) {
			instance = new HermesDao(context);
		}

		return instance;
	}

	/**
	 * SQLiteOpenHelper runs this only when the database does not exist yet. Errors are logged, not
	 * rethrown.
	 */
	@Override
	public void onCreate(SQLiteDatabase database) {
		try {
			database.execSQL(EVENT_TYPE_DDL);
			database.execSQL(EVENTS_DDL);
			database.execSQL(EVENT_DETAILS_DDL);
			database.execSQL(INBOX_MESSAGE_DDL);

			EventsDao.insertEventTypes(database);
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while creating tables: "
					+ e.getMessage());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Only the exact 1 to 2 step is handled; any other version pair changes nothing.
		if (oldVersion == 1 && newVersion == 2) {
			db.execSQL(INBOX_MESSAGE_DDL);
		}
	}
}
