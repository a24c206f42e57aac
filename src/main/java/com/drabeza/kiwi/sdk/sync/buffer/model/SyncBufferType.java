package com.drabeza.kiwi.sdk.sync.buffer.model;

/**
 * What waits on the device to be sent to the server.
 */
public enum SyncBufferType {
    /**
     * Each constant's name is stored as the TYPE column, so renaming one leaves its stored rows
     * unmatched.
     */
    EVENTS,
    FEEDBACK
}
