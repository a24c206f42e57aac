package com.drabeza.kiwi.sdk.user.model;

/**
 * Enumeration of all sections of the {@link UserProfile} that can be queried.
 *
 */
public enum ProfileSection {
    /**
     * ALL is listed first, so its ordinal is 0. Reordering the constants changes every ordinal.
     */
    ALL,
    USER_INFO,
    SCENARIO,
    SHARED_SETTINGS,
    PRIVATE_SETTINGS,
    SUBSCRIPTIONS;
}
