package com.drabeza.kiwi.sdk.context.media;

import android.content.Context;

import com.drabeza.kiwi.sdk.media.model.MediaInfo;

/**
 * Gives the campaign of the current session. This app hands Kiwi no campaign, so sessions carry
 * none (the event mapper then sends an empty media record).
 */
public class MediaInfoProvider {

    private static MediaInfoProvider instance;

    /**
     * The context is not used; the instance holds no state.
     */
    public static synchronized MediaInfoProvider getInstance(Context context) {
        if (instance == null) {
            instance = new MediaInfoProvider();
        }
        return instance;
    }

    /**
     * Always null, so every event carries an empty media record.
     */
    public MediaInfo getSessionMediaInfo() {
        return null;
    }
}
