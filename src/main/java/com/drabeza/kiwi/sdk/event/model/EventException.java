/*
 * Checked exception with no message or cause; it has only a no-argument constructor.
 */
package com.drabeza.kiwi.sdk.event.model;

public class EventException extends Exception {

    public EventException() {
    }

}
