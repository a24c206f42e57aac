package com.drabeza.hermes.sdk.impl.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.drabeza.hermes.sdk.bean.InboxMessage;
import com.drabeza.hermes.sdk.bean.request.ListInboxMessageRequest;
import com.drabeza.hermes.sdk.bean.response.inboxResponse.GetInboxMessageResponse;
import com.drabeza.hermes.sdk.bean.response.inboxResponse.ListInboxMessagesResponse;
import com.drabeza.hermes.sdk.bean.response.inboxResponse.UpdateInboxResponse;
import com.drabeza.hermes.sdk.enums.InboxMessageStatusEnum;
import com.drabeza.hermes.sdk.impl.UserContext;
import com.drabeza.hermes.sdk.impl.dao.InboxDao;
import com.drabeza.hermes.sdk.impl.util.ConnectionStatus;
import com.drabeza.hermes.sdk.impl.util.RequestURL;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Static helpers that talk to the gateway for the user's inbox and mirror it in the local
 * database. Every call reads the user id from the "mypref" preferences and does nothing, returning
 * null, until an install has stored it.
 */
public class InboxController {

	/**
	 * Calls the gateway, getting the user's whole inbox
	 * 
	 * 
	 * @param context
	 * @param listInboxMessageRequest
	 * @return ListInboxMessagesResponse
	 */
	public static ListInboxMessagesResponse listInboxMessages(Context context, ListInboxMessageRequest listInboxMessageRequest) {
		ListInboxMessagesResponse listInboxMessagesResponse = null;
		// Tracks whether the next query parameter opens the query string with '?' or joins it with
		// '&'. The status, from and limit parameters are appended in that order.
		boolean firstParameter = true;
		SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString("userId", null);
		if (userId != null) {
			StringBuilder url = new StringBuilder(UserContext.url).append("/1.1/user/{userId}/messages".replace("{userId}", userId));
			Date date = new Date();
			try {
				if (listInboxMessageRequest != null) {
					List<InboxMessageStatusEnum> listStatus = listInboxMessageRequest.getStatus();
					if (listStatus!=null) {
						url.append('?');
						url.append("status=");
						for (InboxMessageStatusEnum status : listStatus) {
							// A comma goes before every status whose first index in the list is
							// above zero. With [UNREAD, READ] this gives "status=UNREAD,READ".
							if (listStatus.indexOf(status) > 0) url.append(',');
							String filterStatusParam = URLEncoder.encode(status.toString(), "UTF-8");
							url.append(filterStatusParam);
						}
						firstParameter = false;
					}
					if (listInboxMessageRequest.getFrom() != null) {
						String fromParam = URLEncoder.encode(String.valueOf(listInboxMessageRequest.getFrom()), "UTF-8");
						if (firstParameter) {
							url.append('?');
							firstParameter = false;
						} else {
							url.append('&');
						}
						url.append("from=").append(fromParam);
					}
					if (listInboxMessageRequest.getLimit() != null) {
						String limitParam = URLEncoder.encode(String.valueOf(listInboxMessageRequest.getLimit()), "UTF-8");
						if (firstParameter) {
							url.append('?');
							firstParameter = false;
						} else {
							url.append('&');
						}
						url.append("limit=").append(limitParam);
					}
				}
				
				// A time parameter is always added, so the URL always has at least one parameter.
				// It carries the current milliseconds, so each request URL is different.
				String timeParam = URLEncoder.encode(String.valueOf(date.getTime()), "UTF-8");
				if (firstParameter) {
					url.append('?');
				} else {
					url.append('&');
				}
				url.append("time=").append(timeParam);
				
				String serverResponse = RequestURL.doHttpGet(url.toString());
				if (serverResponse != null) {
					Gson gson = new GsonBuilder()
							.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
							.setVersion(1.0)
							.create();
					listInboxMessagesResponse = gson.fromJson(serverResponse, ListInboxMessagesResponse.class);
				} else {
					// A null body is turned into an exception so it reaches the same catch as
					// network and parse errors. Every failure therefore ends in a null return.
					throw new Exception();
				}
			} catch (Exception e) {
				listInboxMessagesResponse = null;
				Log.e("Hermes", "Exception occurred while listing user inbox messages: " + e.getMessage());
			}
			Log.d("Hermes","ListInboxMessagesResponse= "+ listInboxMessagesResponse);
		}
		return listInboxMessagesResponse;
	}

	/**
	 * Calls the gateway, getting the user's message by id
	 * 
	 * 
	 * @param context
	 * @param messageId
	 * @return GetInboxMessageResponse
	 */
	public static GetInboxMessageResponse getInboxMessage(Context context, String messageId) {
		GetInboxMessageResponse getInboxMessageResponse = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString("userId", null);
		if (userId != null) {
			try {
				// messageId is inserted without encoding. A null messageId makes replace throw,
				// which the catch turns into a null return.
				StringBuilder url = new StringBuilder(UserContext.url).append("/1.1/user/{userId}/messages/{messageId}".replace("{userId}", userId).replace("{messageId}", messageId));
				String serverResponse = RequestURL.doHttpGet(url.toString());
				if (serverResponse != null) {
					Gson gson = new GsonBuilder()
							.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
							.setVersion(1.0)
							.create();
					getInboxMessageResponse = gson.fromJson(serverResponse, GetInboxMessageResponse.class);
				} else {
					throw new Exception();
				}
			} catch (Exception e) {
				getInboxMessageResponse = null;
				Log.e("Hermes", "Exception occurred while getting an inbox message: " + e.getMessage());
			}
			Log.d("Hermes", "GetInboxMessageResponse= "+ getInboxMessageResponse);
		}
		return getInboxMessageResponse;
	}
	
	
	/**
	 * Calls the gateway, updating the user inbox
	 * 
	 * 
	 * @param context
	 * @param messages
	 * @return UpdateInboxResponse
	 */
	public static UpdateInboxResponse updateInbox(Context context, List<InboxMessage> messages) {
		UpdateInboxResponse updateInboxResponse = null;
		SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
		String userId = sharedPreferences.getString("userId", null);
		if (userId != null) {
			// Once a user id exists, a failed request or parse still returns this empty response
			// rather than null. Callers then see whatever status code an empty response holds.
			updateInboxResponse = new UpdateInboxResponse();
			StringBuilder url = new StringBuilder(UserContext.url).append("/1.1/user/{userId}/messages/".replace("{userId}", userId));
			try {
				Gson gson = new GsonBuilder()
				.setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
				.setVersion(1.0)
				.create();
				String json = gson.toJson(messages);
				Log.d("Hermes", "URL=" + url + " JSON=" + json);
				String response = RequestURL.doHttpPut(url.toString(), json, "application/json; charset=utf-8");
				// If the PUT returns null, Gson gives null here, so the method returns null
				// instead of the empty response.
				updateInboxResponse = gson.fromJson(response, UpdateInboxResponse.class);
			} catch (Exception e) {
				Log.e("Hermes", "Exception occurred while updating inbox: " + e.getMessage());
			}
		}
		Log.d("Hermes", "UpdateInboxResponse= "+ updateInboxResponse);
		return updateInboxResponse;
	}

	/**
	 * Gets all inbox messages from user, with status UNREAD or READ ("active" ones) and inserts them to the local inbox database.
	 * 
	 * @param context
	 */
	public static void getInboxMessages(Context context) {
		try {
			// Requests messages inserted after the latest stored insert time
			List<InboxMessageStatusEnum> listStatus = new ArrayList<InboxMessageStatusEnum>(1);
			listStatus.add(InboxMessageStatusEnum.UNREAD);
			listStatus.add(InboxMessageStatusEnum.READ);
			ListInboxMessageRequest listInboxMessageRequest = new ListInboxMessageRequest();
			listInboxMessageRequest.setStatus(listStatus);
            
			SharedPreferences sharedPreferences = context.getSharedPreferences("mypref", Context.MODE_PRIVATE);
			// The next request starts one millisecond after the insert time of the last stored
			// message. For example, a stored 1000 asks for from=1001 and skips what is already
			// stored. A stored 0 fetches everything.
			Long latestInsertTime = sharedPreferences.getLong("latestInboxInsertTime", 0);
			listInboxMessageRequest.setFrom(latestInsertTime + 1L);
            
			ListInboxMessagesResponse listInboxMessagesResponse = listInboxMessages(context, listInboxMessageRequest);

			if (listInboxMessagesResponse != null) {
				List<InboxMessage> listInboxMessages = listInboxMessagesResponse.getElements();
				if (listInboxMessages != null && listInboxMessages.size() > 0) {
					InboxDao inboxDao = InboxDao.getInboxDao(context);
					for (InboxMessage inboxMessage : listInboxMessages) {
						inboxDao.insertMessage(inboxMessage);
					}
					// The newest time is taken from the last element, which assumes the server
					// returns messages oldest first. A null inserted time here makes unboxing
					// throw, and the saved time then stays unchanged.
					Long newLatestInsertTime = listInboxMessages.get(listInboxMessages.size()-1).getInsertedTime();
					sharedPreferences.edit().putLong("latestInboxInsertTime", newLatestInsertTime).commit();
				}
			}
		} catch(Exception e) {
			Log.e("Hermes", "Exception occurred while getting inbox messages: " + e.getMessage());
		}
	}

	/**
	 * Tries to synchronize all local changes in the inbox that was not persisted in the server
	 * (messages that changed status since last synchronization).
	 * 
	 * @param context
	 */
	public static void synchronizeInbox(Context context) {
		try {
            // Queries the database for messages waiting to be synchronized
			InboxDao inboxDao = InboxDao.getInboxDao(context);
			List<InboxMessage> messageList = inboxDao.getMessages(null, InboxDao.UNSYNCHRONIZED);
            
			// If there's unsynchronized messages, tries to update them in the server
			if (messageList != null && messageList.size()>0 && ConnectionStatus.checkConnectivity(context)) {
				UpdateInboxResponse updateInboxResponse = InboxController.updateInbox(context, messageList);
				if (updateInboxResponse != null) {
					// Status 0 means every message was applied on the server.
					if (updateInboxResponse.getStatusCode() == 0) {
						// If all messages were updated, they are set as synchronized.
						updateMessagesSynchronizedStatus(context, messageList);
						// deleteMessages runs only after the full-success branch has marked the
						// messages synchronized.
						inboxDao.deleteMessages();
					}
					else {
						// On partial failure the server lists the messages it did not apply. Only
						// the rest are marked synchronized. If that list is empty, nothing is
						// marked and all messages are retried.
						List<InboxMessage> updateNotExecuted = updateInboxResponse.getElements();
						if (updateNotExecuted!= null && updateNotExecuted.size() > 0) {
							// Some messages were updated, so they are set as synchronized. The ones that were not updated are still waiting for synchronization.
							List<InboxMessage> synchronizedMessages = subtractLists(messageList, updateNotExecuted);
							updateMessagesSynchronizedStatus(context, synchronizedMessages);
						}
					}						
				}
			}
		} catch (Exception e) {
			Log.e("Hermes", "Exception occurred while synchronizing inbox messages: " + e.getMessage());
		}
	}

	/**
	 * Updates the local database, setting synchronized status true for each message in the inboxMessageList.
	 * 
	 * @param context
	 * @param inboxMessageList
	 */
	private static void updateMessagesSynchronizedStatus(Context context, List<InboxMessage> inboxMessageList) {
		for (InboxMessage inboxMessage : inboxMessageList) {
			// The status argument is null, so only the synchronized flag changes.
			InboxDao.getInboxDao(context).updateMessageStatus(inboxMessage.getInboxMessageId(), null, InboxDao.SYNCHRONIZED);
		}
	}
    
	/**
	 * Subtracts one list's elements from another.
	 * 
	 * @param messageList1
	 * @param messageList2
	 */
	private static <T> List<T> subtractLists(final List<T> messageList1, final List<T> messageList2) {
        // The subtracted elements are added to this list
        List<T> result = new ArrayList<T>(10);
        
        // Hash set for 'contains' check while traversing the first list
        Set<T> secondSet = new HashSet<T>(messageList2);
        
        // Adds to the result list each element in the first parameter that is not in the second parameter.
        for (T elem1 : messageList1) {
        	// Matching depends on InboxMessage equals and hashCode. Without them, no element is
        	// removed and every message gets marked synchronized.
        	if (!secondSet.contains(elem1)) {
        		result.add(elem1);
        	}
        }
        
        return result;
    }
}
