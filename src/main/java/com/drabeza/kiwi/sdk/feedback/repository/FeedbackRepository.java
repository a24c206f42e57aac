/*
 * Keeps feedback as JSON in the shared sync buffer table under the FEEDBACK type until it is sent.
 * Items are returned by buffer id, so the sender can delete each one once it is posted. All table
 * access goes through SyncBufferTable, using the database from the shared helper.
 */
package com.drabeza.kiwi.sdk.feedback.repository;

import android.content.Context;

import com.drabeza.kiwi.sdk.feedback.model.FeedbackTO;
import com.drabeza.kiwi.sdk.sync.buffer.model.SyncBufferType;
import com.drabeza.kiwi.sdk.sync.buffer.repository.SyncBufferTable;
import com.drabeza.kiwi.sdk.util.JsonUtils;
import com.drabeza.kiwi.sdk.util.database.LocalDatabaseHelper;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps feedback until it is sent, as JSON in the sync buffer.
 */
public class FeedbackRepository {

    private final LocalDatabaseHelper databaseHelper;

    public FeedbackRepository(Context context) {
        this.databaseHelper = LocalDatabaseHelper.getInstance(context);
    }

    public boolean save(FeedbackTO feedback) {
        // Returns the result reported by the buffer insert.
        return SyncBufferTable.insert(databaseHelper.getWritableDatabase(), SyncBufferType.FEEDBACK, JsonUtils.writeValueAsString(feedback));
    }

    /**
     * The stored feedback by id, oldest first.
     */
    public Map<Long, FeedbackTO> findAll() {
        // The LinkedHashMap keeps the order in which SyncBufferTable.find returns the rows.
        Map<Long, FeedbackTO> feedbacks = new LinkedHashMap<Long, FeedbackTO>();
        for (Map.Entry<Long, String> item : SyncBufferTable.find(databaseHelper.getReadableDatabase(), SyncBufferType.FEEDBACK).entrySet()) {
            feedbacks.put(item.getKey(), JsonUtils.readValue(item.getValue(), FeedbackTO.class));
        }
        return feedbacks;
    }

    public void delete(Long id) {
        // Deletes by buffer id alone, without checking the type.
        SyncBufferTable.delete(databaseHelper.getWritableDatabase(), id);
    }
}
