/*
 * Checks that sessions nest: a session lasts while any start is unmatched by a stop. The first
 * start after every stop takes the next sequential id, beginning at 1 after a fresh process.
 */
package com.drabeza.kiwi.sdk.session;

import com.drabeza.kiwi.sdk.KiwiTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SessionManagerTest {

    @Test
    public void aSessionSpansTheScreensAndTheNextOneGetsTheNextId() throws Exception {
        KiwiTestSupport.freshProcess();
        SessionManager sessions = SessionManager.getInstance(RuntimeEnvironment.getApplication());

        sessions.startSession();
        assertEquals(1, (int) sessions.getSequentialSessionId());

        // A second screen starts before the first one stops: still the same session.
        sessions.startSession();
        sessions.stopSession();
        assertEquals(1, (int) sessions.getSequentialSessionId());
        // Stops the last open screen, so the following start opens session 2.
        sessions.stopSession();

        sessions.startSession();
        assertEquals(2, (int) sessions.getSequentialSessionId());
    }
}
