package com.drabeza.kiwi.sdk.util.action;

/**
 * Extras of the intents Kiwi broadcasts, keyed by the constant name.
 */
public enum KiwiActionParameter {
    /**
     * Renaming a constant changes the extra key that receivers read.
     */
    EVENT_TYPE,
    EVENT_NAME,
    PAYLOAD
}
