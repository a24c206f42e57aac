/*
 * Stores tracked events in SQLite and reads them back as EventInformation objects. insert writes
 * one event row plus one eventDetails row per extra parameter, linked by the generated eventId;
 * the read methods rebuild events and pull their details through getEventDetails, and the delete
 * methods prune by type, id or age. Event types are stored as the integer ids 1 to 9, and
 * getEventTypeId and getEventTypeEnum translate between those ids and EventsEnum. All database
 * work goes through the shared HermesDao helper fetched in the private constructor, and instances
 * come only from getEventsDao.
 */
package com.drabeza.hermes.sdk.impl.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.gson.Gson;
import com.drabeza.hermes.sdk.bean.EventInformation;
import com.drabeza.hermes.sdk.bean.scenario.ScenarioV2;
import com.drabeza.hermes.sdk.enums.EventsEnum;
import com.drabeza.hermes.sdk.impl.util.Config;
import com.drabeza.hermes.sdk.impl.util.EventInformationComparator;

import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.Queue;

/**
 * Data access for the event, eventType and eventDetails tables. Each write method takes the shared
 * helper's writable database and leaves it open, since other threads read through the same handle,
 * and logs errors instead of throwing them.
 */
public class EventsDao {

	public static final String TABLE_EVENT_TYPE = "eventType";
	public static final String TABLE_EVENT = "event";
	public static final String TABLE_EVENT_DETAILS = "eventDetails";

	public static final String EVENT_TYPE_ID_COLUMN = "eventTypeId";
	public static final String EVENT_TYPE_NAME_COLUMN = "eventTypeName";
	public static final String EVENT_ID_COLUMN = "eventId";
	public static final String URL_COLUMN = "url";
	public static final String JSON_COLUMN = "json";
	public static final String DATE_COLUMN = "date";
	public static final String KEY_COLUMN = "key";
	public static final String VALUE_COLUMN = "value";

	/**
	 * Ids of the eventType rows and the values stored in event.eventTypeId. insertEventTypes loops
	 * from INSTALL_VALUE to TRACK_EVENT_VALUE, so the ids must stay contiguous with
	 * TRACK_EVENT_VALUE the highest. A new type needs a new value and a case in both mapping
	 * methods, and its row is seeded only when a database is first created.
	 */
	public static final int INSTALL_VALUE = 1;
	public static final int UPDATE_VALUE = 2;
	public static final int OPEN_VALUE = 3;
	public static final int PUSH_RECEIVED_VALUE = 4;
	public static final int PUSH_OPEN_VALUE = 5;
	public static final int FEEDBACK_VALUE = 6;
	public static final int CARRIER_BILLING_VALUE = 7;
	public static final int GOOGLE_PLAY_BILLING_VALUE = 8;
	public static final int TRACK_EVENT_VALUE = 9;

	private static EventsDao instance;

	private HermesDao hermesDao;

	private EventsDao(Context context) {
		hermesDao = HermesDao.getHermesDao(context);
	}

	/**
	 * Synchronized lazy singleton: the first caller's context builds the instance, and context
	 * arguments on later calls are ignored.
	 */
	public static synchronized EventsDao getEventsDao(Context context) {
		if (instance == null) {
			instance = new EventsDao(context);
		}

		return instance;
	}

	/**
	 * Seeds one eventType row per id, storing the EventsEnum name that getEventTypeEnum returns
	 * for it, so every id in the range must map to an enum value. HermesDao.onCreate calls it with
	 * the database being created, and the nine inserts run in one transaction so they commit
	 * together.
	 */
	public static void insertEventTypes(SQLiteDatabase database) {
		try {
			database.beginTransaction();
			for (int i = INSTALL_VALUE; i <= TRACK_EVENT_VALUE; i++) {
				ContentValues eventTypeValues = new ContentValues();

				eventTypeValues.put(EventsDao.EVENT_TYPE_ID_COLUMN, i);
				eventTypeValues.put(EventsDao.EVENT_TYPE_NAME_COLUMN, getEventTypeEnum(i).toString());

				database.insert(EventsDao.TABLE_EVENT_TYPE, null,
						eventTypeValues);
			}

			database.setTransactionSuccessful();
			database.endTransaction();
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred while inserting event types: "
							+ e.getMessage());
		}
	}

	/**
	 * Records one event stamped with the current time in epoch milliseconds, which deleteOldEvents
	 * later compares against its cutoff. The row id returned by the event insert, or -1 if that
	 * insert fails, becomes the eventId written on each details row.
	 */
	public void insert(EventInformation event) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = hermesDao.getWritableDatabase();

			Date insertDate = new Date();

			int eventTypeId = getEventTypeId(event.getEventType());

			ContentValues eventValues = new ContentValues();

			eventValues.put(EVENT_TYPE_ID_COLUMN, eventTypeId);
			eventValues.put(URL_COLUMN, event.getUrl());
			eventValues.put(JSON_COLUMN, event.getJson());
			eventValues.put(DATE_COLUMN, insertDate.getTime());

			long eventId = -1;
			if (sqLiteDatabase != null) {
				eventId = sqLiteDatabase.insert(TABLE_EVENT, null, eventValues);
			}
						
			if (event.getExtraParameters() != null) {
				// Each extra value is stored as JSON text. A String "abc" is stored as "\"abc\"",
				// and getEventDetails reads it back from that JSON.
				Gson gson = new Gson();

				for (Object extraParameter : event.getExtraParameters()
						.entrySet()) {
					@SuppressWarnings({ "unchecked" })
					Map.Entry<String, Object> pairs = (Map.Entry<String, Object>) extraParameter;

					ContentValues eventDetailsValues = new ContentValues();

					// Links the detail row to the event row just inserted through its
					// AUTOINCREMENT id.
					eventDetailsValues.put(EVENT_ID_COLUMN, eventId);
					eventDetailsValues.put(KEY_COLUMN, pairs.getKey());
					eventDetailsValues.put(VALUE_COLUMN,
							gson.toJson(pairs.getValue()));

					if (sqLiteDatabase != null) {
						sqLiteDatabase.insert(TABLE_EVENT_DETAILS, null,
								eventDetailsValues);
					}
				}
			}

			if (eventId != -1) {
				Log.d("Hermes", "Event inserted.");
			}
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred while inserting event: "
							+ e.getMessage());
		}
	}

	/**
	 * Deletes the rows of the given table whose eventId equals the argument; deleteFirstEvent uses
	 * it on eventDetails.
	 */
	public void deleteEvent(String tableName, int eventId) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = hermesDao.getWritableDatabase();

			String whereEventDetails = EVENT_ID_COLUMN + " = ?";
			String[] whereEventDetailsArgs = { String.valueOf(eventId) };

			if (sqLiteDatabase != null) {
				sqLiteDatabase.delete(tableName, whereEventDetails,
						whereEventDetailsArgs);
			}

		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred while deleting event: "
							+ e.getMessage());
		}
	}

	/**
	 * Deletes every event row of the given type, not only the first one. Only for INSTALL are the
	 * details of the id from getFirstEventId cleared first.
	 */
	public void deleteFirstEvent(EventsEnum eventType) {
		SQLiteDatabase sqLiteDatabase = null;
		// Runs before the try, so a null eventType makes the switch throw NullPointerException to
		// the caller instead of being logged.
		int eventTypeId = getEventTypeId(eventType);
		try {
			if (eventTypeId == INSTALL_VALUE) {
				// The details go first, while the event row still exists to be looked up.
				int firstEventId = getFirstEventId(eventType);
				deleteEvent(TABLE_EVENT_DETAILS, firstEventId);			
			}

			sqLiteDatabase = hermesDao.getWritableDatabase();

			String whereEvent = EVENT_TYPE_ID_COLUMN + " = ?";
			String[] whereEventArgs = { String.valueOf(eventTypeId) };

			if (sqLiteDatabase != null) {
				sqLiteDatabase.delete(TABLE_EVENT, whereEvent, whereEventArgs);
			}
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred while deleting event: "
							+ e.getMessage());
		}
	}

	/**
	 * Prunes non-install events older than timeInDays. For 7 days the window is 604,800,000 ms,
	 * and rows whose date is strictly below now minus that are deleted; with 0 days every
	 * non-install event stamped before this moment goes.
	 */
	public void deleteOldEvents(int timeInDays) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = hermesDao.getWritableDatabase();

			// MILLISECONDS_IN_A_DAY is a long, which makes the product long arithmetic. For 30 days
			// the result is 30*86,400,000 = 2,592,000,000 ms, which would overflow an int.
			long inStamp = timeInDays * Config.MILLISECONDS_IN_A_DAY;

			Date currentDate = new Date();

			long currentDateinStamp = currentDate.getTime();

			// Install events are never removed by age.
			String whereEvent = DATE_COLUMN + " < ? AND " + EVENT_TYPE_ID_COLUMN + " != ?";
			String[] whereEventArgs = {
					String.valueOf(currentDateinStamp - inStamp),
					String.valueOf(INSTALL_VALUE) };

			if (sqLiteDatabase != null) {
				sqLiteDatabase.delete(TABLE_EVENT, whereEvent, whereEventArgs);
			}
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred while deleting event: "
							+ e.getMessage());
		}
	}

	/**
	 * Looks up one event by its primary key, so the loop runs at most once, and attaches its
	 * details from getEventDetails. When no row matches or the query fails, the newly constructed
	 * EventInformation is returned unpopulated rather than null, so callers can't test for null to
	 * detect a missing id.
	 */
	public EventInformation getEvent(int id) {
		EventInformation eventInformation = new EventInformation();

		try {
			SQLiteDatabase sqLiteDatabase = hermesDao.getReadableDatabase();

			String query = "SELECT " + EVENT_ID_COLUMN + ", "
					+ EVENT_TYPE_ID_COLUMN + ", " + URL_COLUMN + ", "
					+ JSON_COLUMN + " FROM " + TABLE_EVENT + " WHERE "
					+ EVENT_ID_COLUMN + " = " + id;

			Cursor cursorEvent = null;
			if (sqLiteDatabase != null) {
				cursorEvent = sqLiteDatabase.rawQuery(query, null);
			}

			if (cursorEvent != null && cursorEvent.moveToFirst()) {
				do {
					eventInformation.setId(id);
					eventInformation.setEventType(getEventTypeEnum(cursorEvent
							.getInt(1)));
					eventInformation.setUrl(cursorEvent.getString(2));
					eventInformation.setJson(cursorEvent.getString(3));
					eventInformation.setExtraParameters(getEventDetails(id));
				} while (cursorEvent.moveToNext());
			}
			if (cursorEvent != null) {
				cursorEvent.close();
			}
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred while querying event: "
							+ e.getMessage(), e);
		}

		return eventInformation;
	}

	/**
	 * Returns the eventId of the last row the cursor yields for that type, since each pass
	 * overwrites installId, or 0 when no row matches. It has no try block, so query errors
	 * propagate; deleteFirstEvent's catch logs them.
	 */
	public int getFirstEventId(EventsEnum eventType) {
		SQLiteDatabase sqLiteDatabase = hermesDao.getReadableDatabase();
		int installId = 0;
		int eventTypeId = getEventTypeId(eventType);

		String query = "SELECT " + EVENT_ID_COLUMN + " FROM " + TABLE_EVENT + " WHERE " + EVENT_TYPE_ID_COLUMN + " = " + eventTypeId;

		Cursor cursorInstallId = null;
		if (sqLiteDatabase != null) {
			cursorInstallId = sqLiteDatabase.rawQuery(query, null);
		}

		if (cursorInstallId != null && cursorInstallId.moveToFirst()) {
			do {
				installId = cursorInstallId.getInt(0);
			} while (cursorInstallId.moveToNext());
		}
		if (cursorInstallId != null) {
			cursorInstallId.close();
		}
		
		return installId;
	}

	/**
	 * Returns the extra parameters stored for one event. A row with the key FallbackScenario is
	 * rebuilt as a ScenarioV2. Other values are read back from their JSON as strings, so a stored 5
	 * returns as "5", not a number. Rows with a null key or value are skipped.
	 */
	private Map<String, Object> getEventDetails(int id) {
		SQLiteDatabase sqLiteDatabase = hermesDao.getReadableDatabase();

		// Joins event to eventDetails on eventId and filters to one id, so an event without
		// details yields an empty map.
		String query = "SELECT e." + EVENT_ID_COLUMN + ", e."
				+ EVENT_TYPE_ID_COLUMN + ", ed." + KEY_COLUMN + ", ed."
				+ VALUE_COLUMN + " FROM " + TABLE_EVENT + " e INNER JOIN "
				+ TABLE_EVENT_DETAILS + " ed WHERE e." + EVENT_ID_COLUMN
				+ " = ed." + EVENT_ID_COLUMN + " AND e." + EVENT_ID_COLUMN
				+ " = " + id;

		Cursor cursorEventDetails = null;
		if (sqLiteDatabase != null) {
			cursorEventDetails = sqLiteDatabase.rawQuery(query, null);
		}

		Map<String, Object> eventDetails = new HashMap<String, Object>(3);
		Gson gson = new Gson();

		if (cursorEventDetails != null && cursorEventDetails.moveToFirst()) {
			do {
				String key = cursorEventDetails.getString(2); 
				if ("FallbackScenario".equals(key)) {
					ScenarioV2 fallbackScenario = gson.fromJson(cursorEventDetails.getString(3), ScenarioV2.class);
					eventDetails.put(key, fallbackScenario);
				} else if (key != null && cursorEventDetails.getString(3) != null) {					
					// A value stored as a JSON object or array can't be parsed as a String, and
					// Gson's exception escapes to the caller (getEvent or getUnregisteredEvents),
					// whose catch logs it.
					eventDetails.put(key, gson.fromJson(cursorEventDetails.getString(3), String.class));
				}
			} while (cursorEventDetails.moveToNext());
		}
		if (cursorEventDetails != null) {
			cursorEventDetails.close();
		}

		return eventDetails;
	}

	/**
	 * Loads every stored event, or only those of eventType when it is non-null, into a
	 * PriorityQueue ordered by EventInformationComparator. The queue's iterator does not follow
	 * that order; poll returns events in comparator order. On failure the events read so far are
	 * returned. Synchronized together with getUnregisteredEventsCount on this instance.
	 */
	public synchronized Queue<EventInformation> getUnregisteredEvents(EventsEnum eventType) {
		Comparator<EventInformation> comparator = new EventInformationComparator();
		Queue<EventInformation> unregisteredEvents = new PriorityQueue<EventInformation>(
				10, comparator);

		try {
			SQLiteDatabase sqLiteDatabase = hermesDao.getReadableDatabase();

			String queryEvent = "SELECT " + EVENT_ID_COLUMN + ", "
					+ EVENT_TYPE_ID_COLUMN + ", " + URL_COLUMN + ", "
					+ JSON_COLUMN + " FROM " + TABLE_EVENT;

			if (eventType != null) {
				int eventTypeId = getEventTypeId(eventType);
				queryEvent += " WHERE " + EVENT_TYPE_ID_COLUMN + " = "
						+ eventTypeId;
			}

			Cursor cursorEvent = null;
			if (sqLiteDatabase != null) {
				cursorEvent = sqLiteDatabase.rawQuery(queryEvent, null);
			}

			if (cursorEvent != null && cursorEvent.moveToFirst()) {
				do {
					EventInformation event = new EventInformation();
					event.setId(cursorEvent.getInt(0));
					event.setEventType(getEventTypeEnum(cursorEvent.getInt(1)));
					event.setUrl(cursorEvent.getString(2));
					event.setJson(cursorEvent.getString(3));

					// Only install events get their extra parameters loaded from eventDetails
					// here.
					if (cursorEvent.getInt(1) == INSTALL_VALUE) {
						event.setExtraParameters(getEventDetails(cursorEvent
								.getInt(0)));
					}

					unregisteredEvents.add(event);
				} while (cursorEvent.moveToNext());
			}

			if (cursorEvent != null) {
				cursorEvent.close();
			}
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred while querying events: "
							+ e.getMessage(), e);
		}

		return unregisteredEvents;
	}

	/**
	 * Counts the rows getUnregisteredEvents would load, all events when eventType is null, and
	 * returns 0 if the query fails.
	 */
	public synchronized int getUnregisteredEventsCount(EventsEnum eventType) {
		int unregisteredEventsCount = 0;

		try {
			SQLiteDatabase sqLiteDatabase = hermesDao.getReadableDatabase();

			String queryEvent = "SELECT COUNT(*) FROM " + TABLE_EVENT;

			if (eventType != null) {
				int eventTypeId = getEventTypeId(eventType);
				queryEvent += " WHERE " + EVENT_TYPE_ID_COLUMN + " = "
						+ eventTypeId;
			}

			Cursor cursorEvent = null;
			if (sqLiteDatabase != null) {
				cursorEvent = sqLiteDatabase.rawQuery(queryEvent, null);
			}

			if (cursorEvent != null && cursorEvent.moveToFirst()) {
				unregisteredEventsCount = cursorEvent.getInt(0);
				cursorEvent.close();
			}
		} catch (Exception e) {
			Log.e("Hermes",
					"Exception occurred while querying events: "
							+ e.getMessage());
		}

		return unregisteredEventsCount;
	}

	/**
	 * Maps an EventsEnum to its stored id; a constant with no case yields 0, which matches no
	 * eventType row, and a null argument throws NullPointerException from the switch.
	 */
	private static int getEventTypeId(EventsEnum eventType) {
		int eventTypeId = 0;

		switch (eventType) {
		case INSTALL:
			eventTypeId = INSTALL_VALUE;
			break;
		case UPDATE:
			eventTypeId = UPDATE_VALUE;
			break;
		case OPEN:
			eventTypeId = OPEN_VALUE;
			break;
		case PUSH_RECEIVED:
			eventTypeId = PUSH_RECEIVED_VALUE;
			break;
		case PUSH_OPEN:
			eventTypeId = PUSH_OPEN_VALUE;
			break;
		case FEEDBACK:
			eventTypeId = FEEDBACK_VALUE;
			break;
		case CARRIER_BILLING:
			eventTypeId = CARRIER_BILLING_VALUE;
			break;
		case GOOGLE_PLAY_BILLING:
			eventTypeId = GOOGLE_PLAY_BILLING_VALUE;
			break;
		case TRACK_EVENT:
			eventTypeId = TRACK_EVENT_VALUE;
			break;
		}

		return eventTypeId;
	}

	/**
	 * Inverse of getEventTypeId; any id outside 1 to 9 returns null.
	 */
	private static EventsEnum getEventTypeEnum(int eventTypeId) {
		EventsEnum eventsEnum = null;
		
		if (eventTypeId == INSTALL_VALUE) {
			eventsEnum = EventsEnum.INSTALL;
		} else if (eventTypeId == UPDATE_VALUE) {
			eventsEnum = EventsEnum.UPDATE;
		} else if (eventTypeId == OPEN_VALUE) {
			eventsEnum = EventsEnum.OPEN;
		} else if (eventTypeId == PUSH_RECEIVED_VALUE) {
			eventsEnum = EventsEnum.PUSH_RECEIVED;
		} else if (eventTypeId == PUSH_OPEN_VALUE) {
			eventsEnum = EventsEnum.PUSH_OPEN;
		} else if(eventTypeId == FEEDBACK_VALUE){
			eventsEnum = EventsEnum.FEEDBACK;
		} else if(eventTypeId == CARRIER_BILLING_VALUE){
			eventsEnum = EventsEnum.CARRIER_BILLING;
		} else if(eventTypeId == GOOGLE_PLAY_BILLING_VALUE){
			eventsEnum = EventsEnum.GOOGLE_PLAY_BILLING;
		} else if(eventTypeId == TRACK_EVENT_VALUE){
			eventsEnum = EventsEnum.TRACK_EVENT;
		}

		return eventsEnum;
	}
	
}
