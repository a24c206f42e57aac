/*
 * Persists inbox messages in a SQLite table and rebuilds them as InboxMessage beans. Callers take
 * the single instance from getInboxDao, then insert rows, change status or sync flag, purge rows
 * marked DELETED, and list or count rows filtered by status and sync flag. Status is written as
 * the enum's toString() text and read back through getStatus, so both must agree on the strings.
 * Exceptions inside each database block are logged and swallowed; only updateMessageStatus throws,
 * when both update values are null.
 */
package com.drabeza.hermes.sdk.impl.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.impl.util.Config;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * Data access for the inboxMessage table, shared as one instance per process and reached through
 * the HermesDao helper, whose database stays open for every thread that reads through it.
 */
public class InboxDao {
	
	/**
	 * Open helper obtained once in the constructor; every method takes its readable or writable
	 * database from it on each call.
	 */
	private HermesDao hermesDao;

	/**
	 * Created lazily by getInboxDao; the static synchronized getter keeps concurrent first calls
	 * from building two instances.
	 */
	private static InboxDao instance;

	public static final String TABLE_INBOX_MESSAGE = "inboxMessage";

	/**
	 * Read by position in getMessages; no method here writes or reads the read-time column.
	 */
	public static final String INBOX_MESSAGE_ID_COLUMN = "inboxMessageId";
	public static final String INBOX_MESSAGE_ALERT_COLUMN = "inboxMessageAlert";
	public static final String INBOX_MESSAGE_STATUS_COLUMN = "inboxMessageStatus";
	public static final String INBOX_MESSAGE_INSERTED_TIME_COLUMN = "inboxMessageInsertedTime";	
	public static final String INBOX_MESSAGE_EXPIRATION_TIME_COLUMN = "inboxMessageExpirationTime";
	public static final String INBOX_MESSAGE_EXTRA_ATTRIBUTE_COLUMN = "inboxMessageExtraAttribute";
	public static final String INBOX_MESSAGE_READ_TIME_COLUMN = "inboxMessageReadTime";
	public static final String INBOX_MESSAGE_SYNCHRONIZED_COLUMN = "inboxMessageSynchronized";

	
	/**
	 * Values stored in the synchronized column; getMessages turns a stored 1 into true and any
	 * other number into false.
	 */
	public static final Integer UNSYNCHRONIZED = 0;
	public static final Integer SYNCHRONIZED   = 1;
	
	private InboxDao(Context context) {
		super();
		this.hermesDao = HermesDao.getHermesDao(context);
	}

	/**
	 * Only the first call's context reaches HermesDao; later calls return the existing instance
	 * and ignore their argument.
	 */
	public synchronized static InboxDao getInboxDao(Context context) {
		if (instance == null) {
			instance = new InboxDao(context);
		}
		return instance;
	}
	
    /**
     * Save new InboxMessage.-
     * <br>
     * @param inboxMessage
     */
    public void insertMessage(InboxMessage inboxMessage){
    	
    	if(inboxMessage != null){
			SQLiteDatabase db = null;
			
			try {
				db = hermesDao.getWritableDatabase();
				long id = -1;
				
				ContentValues cv = new ContentValues();
				
				cv.put(INBOX_MESSAGE_ID_COLUMN, inboxMessage.getInboxMessageId());
				cv.put(INBOX_MESSAGE_ALERT_COLUMN, inboxMessage.getAlert());
				// A null status throws here; the catch logs it and no row is inserted.
				cv.put(INBOX_MESSAGE_STATUS_COLUMN, inboxMessage.getStatus().toString());
				cv.put(INBOX_MESSAGE_INSERTED_TIME_COLUMN, inboxMessage.getInsertedTime());
				
				// A null expiration or extra attribute is left out of the values, so the insert
				// supplies nothing for those columns.
				if(inboxMessage.getExpirationTime()!=null)
					cv.put(INBOX_MESSAGE_EXPIRATION_TIME_COLUMN, inboxMessage.getExpirationTime());
				if(inboxMessage.getExtraAttribute()!=null)
					cv.put(INBOX_MESSAGE_EXTRA_ATTRIBUTE_COLUMN, inboxMessage.getExtraAttribute());
				
				// New rows are always marked synchronized; updateMessageStatus can set the flag
				// back to UNSYNCHRONIZED later.
				cv.put(INBOX_MESSAGE_SYNCHRONIZED_COLUMN, SYNCHRONIZED);
				
				if (db != null){
					// SQLiteDatabase.insert returns -1 on failure instead of throwing, so a failed
					// insert only skips the debug log and the caller is not told.
					id = db.insert(TABLE_INBOX_MESSAGE, null, cv);
				}
				if (id != -1){
					Log.d(Config.HERMES_TAG, "Inbox Message inserted."); 
				}
		
			} catch (Exception ex) {
				Log.e(Config.HERMES_TAG, "Exception occurred while inserting message: " + ex.getMessage());
			}
    	}
    }

    /**
     * Update InboxMessage status and/or synchronized flag.
     * If messageId is null, all messages are updated.-
     * <br>
     * @param messageId
     * @param newStatusEnum
     * @param synchronizedMessage
     */
    public void updateMessageStatus(String messageId,
    						InboxMessageStatusEnum newStatusEnum,
    						Integer synchronizedMessage){
    	
    	// At least one value to write is required; this is checked before any database access and,
    	// unlike database errors, is thrown to the caller.
    	if(newStatusEnum == null && synchronizedMessage == null){
			throw new InvalidParameterException("Message status cannot be null");
    	}
		SQLiteDatabase db = null;

		try {
			db = hermesDao.getWritableDatabase();
			String condition = null;
			String[] args = null;
			// With a null messageId the where clause and its arguments stay null, so the update
			// touches every row.
			if(messageId != null){
				condition = INBOX_MESSAGE_ID_COLUMN + " = ?";
				args = new String[]{messageId};
			}

			ContentValues cv = new ContentValues();
			
			// Only non-null values go into the update, e.g. READ with a null flag rewrites the
			// status column and leaves the sync flag as stored.
			if(newStatusEnum != null)
				cv.put(INBOX_MESSAGE_STATUS_COLUMN, newStatusEnum.toString());
			if(synchronizedMessage != null)
				cv.put(INBOX_MESSAGE_SYNCHRONIZED_COLUMN, synchronizedMessage);
			
			if (db != null){
				db.update(TABLE_INBOX_MESSAGE, cv, condition, args);				
			}
	
		} catch (Exception ex) {
			Log.e(Config.HERMES_TAG, "Exception occurred while updating message: " + ex.getMessage());
		}		
    }
    
    /**
     * Delete the InboxMessages marked with DELETED status.-
     */
    public void deleteMessages(){
    	
		SQLiteDatabase db = null;

		try {
			db = hermesDao.getWritableDatabase();
			
			String condition = INBOX_MESSAGE_STATUS_COLUMN + " = ?";
			String[] args = new String[]{InboxMessageStatusEnum.DELETED.toString()};
			
			if (db != null){
				db.delete(TABLE_INBOX_MESSAGE, condition, args);
			}
	
		} catch (Exception ex) {
			Log.e(Config.HERMES_TAG, "Exception occurred while deleting message: " + ex.getMessage());
		}		
    }    
    
    /**
     * Returns the list of InboxMessages specified by status or synchronized.
     * The list is ordered by its inserted time
     * <br>
     * @param inboxMessageStatus
     * @param isSynchronized
     * @return InboxMessage list
     */
    public List<InboxMessage> getMessages(InboxMessageStatusEnum inboxMessageStatus,
    										Integer isSynchronized){

    	// Never null: an empty list comes back when no row matches or when the query fails.
    	List<InboxMessage> inboxMessageList = new ArrayList<InboxMessage>(10);
    	Cursor cursor = null;
		try {			
			SQLiteDatabase db = hermesDao.getReadableDatabase();

			String query = "SELECT " + INBOX_MESSAGE_ID_COLUMN 		 +", "+				
										INBOX_MESSAGE_ALERT_COLUMN 		 +", "+
										INBOX_MESSAGE_STATUS_COLUMN 	 +", "+
										INBOX_MESSAGE_INSERTED_TIME_COLUMN+", "+
										INBOX_MESSAGE_EXPIRATION_TIME_COLUMN +", "+
										INBOX_MESSAGE_EXTRA_ATTRIBUTE_COLUMN +", "+
										INBOX_MESSAGE_SYNCHRONIZED_COLUMN +
										" FROM " + TABLE_INBOX_MESSAGE;
			
			// Filters go in as literals: status text READ with isSynchronized 0 gives WHERE
			// inboxMessageStatus = 'READ' AND inboxMessageSynchronized = 0; with both null no
			// WHERE is added.
			if(inboxMessageStatus != null || isSynchronized != null){				
				query += " WHERE ";
				if (inboxMessageStatus != null){
					query += INBOX_MESSAGE_STATUS_COLUMN + " = '" + inboxMessageStatus + "'";
					if(isSynchronized != null)
						query += " AND ";
				}
				if (isSynchronized != null){
					query += INBOX_MESSAGE_SYNCHRONIZED_COLUMN + " = " + isSynchronized;
				}
			}
			
			query += " ORDER BY " + INBOX_MESSAGE_INSERTED_TIME_COLUMN;

			if (db != null){
				cursor = db.rawQuery(query, null);
			}

			if (cursor != null && cursor.moveToFirst()) {
				
				do {
					InboxMessage inboxMessage = new InboxMessage();
					// Indexes 0 to 6 follow the column order in the SELECT above; reordering it
					// means renumbering these.
					inboxMessage.setInboxMessageId(cursor.getString(0));
					inboxMessage.setAlert		  (cursor.getString(1));
					String messageStatus =  		cursor.getString(2);
					// A null stored status leaves the bean's status unset; text that getStatus
					// does not know yields null.
					if(messageStatus!=null){
						inboxMessage.setStatus		  (getStatus(messageStatus));	
					}
					inboxMessage.setInsertedTime(cursor.getLong(3));
					inboxMessage.setExpirationTime(cursor.getLong(4));
					inboxMessage.setExtraAttribute(cursor.getString(5));
					Integer messageIsSynchronized = Integer.valueOf(cursor.getInt(6));	
					// Compared by value with SYNCHRONIZED, so a stored 1 gives true and 0 gives
					// false.
					inboxMessage.setIsSynchronized(messageIsSynchronized.equals(SYNCHRONIZED));
					inboxMessageList.add(inboxMessage);			
				}while (cursor.moveToNext());
			}
		} catch (Exception ex) {
			Log.e(Config.HERMES_TAG, "Exception occurred while querying messages: " + ex.getMessage());
		} finally {
			// Closed in finally so the cursor is released even when reading a row throws.
			if (cursor != null){
				cursor.close();
			}
		}
		return inboxMessageList;
    }
    
    /**
     * Counts rows with the given status, or all rows when it is null; returns 0 when the query
     * fails or yields no row.
     */
    public int getMessagesCount(InboxMessageStatusEnum inboxMessageStatus){

    	int msgCount = 0;
    	
		try {			
			SQLiteDatabase db = hermesDao.getReadableDatabase();

			String query = "SELECT COUNT(*)" + 
										" FROM " + TABLE_INBOX_MESSAGE;
			
			if(inboxMessageStatus != null){				
				query += " WHERE " + INBOX_MESSAGE_STATUS_COLUMN + " = '" + inboxMessageStatus + "'";
			}
						
			Cursor cursor = null;
			if (db != null){
				cursor = db.rawQuery(query, null);
			}

			if (cursor != null && cursor.moveToFirst()) {
			
				msgCount = cursor.getInt(0);
				
			}
			
			if (cursor != null){
				cursor.close();
			}
		} catch (Exception ex) {
			Log.e(Config.HERMES_TAG, "Exception occurred while querying messages: " + ex.getMessage());
		}
		return msgCount;
    }
    
    /**
     * Exact, case-sensitive match on the three names; any other string maps to null, and a null
     * argument throws NullPointerException.
     */
    public static InboxMessageStatusEnum getStatus(String messageStatus){
    	
    	InboxMessageStatusEnum status = null;
		if(messageStatus.equals("READ")){
			status = InboxMessageStatusEnum.READ;
		}else if(messageStatus.equals("UNREAD")){
			status = InboxMessageStatusEnum.UNREAD;
		}else if(messageStatus.equals("DELETED")){
			status = InboxMessageStatusEnum.DELETED;
		}
		return status;
    }
}
