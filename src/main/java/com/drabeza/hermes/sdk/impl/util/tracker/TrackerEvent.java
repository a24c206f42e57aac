/*
 * Holds one tracking event: creation time in milliseconds, a random base-36 uuid and a sequence
 * number, with id filled in from its database row.
 */
package com.drabeza.hermes.sdk.impl.util.tracker;

import java.security.SecureRandom;

public class TrackerEvent {

    private static final SecureRandom RANDOM = new SecureRandom();
    public Integer secsAgoEvent;
    public long whenOccurred;
    public String uuid;
    public Integer id;
    public Integer seq;

    public TrackerEvent(Integer seq) {
        this.whenOccurred = System.currentTimeMillis();
        this.uuid = Long.toString(Math.abs(RANDOM.nextLong()), 36);
        this.seq = seq;
    }

    @Override
    public String toString() {
        return uuid;
    }

}
