package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.HashMap;

/**
 * Settings of one namespace shared by all of the user's installs.
 */
@Keep
public class SharedSettings extends HashMap<String, String> {

    /**
     * Fixed, so serialized copies stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = -5417092386452215305L;
}
