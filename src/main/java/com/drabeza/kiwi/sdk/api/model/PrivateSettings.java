package com.drabeza.kiwi.sdk.api.model;

import com.drabeza.kiwi.sdk.api.KiwiUser;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The user's private key/value settings of one namespace. Changes stay local until saved.
 */
@Keep
public class PrivateSettings implements Serializable {

    private static final long serialVersionUID = 5212374912465302816L;

    private final String namespace;
    private final Map<String, String> settings;
    /**
     * Transient, so a deserialized copy has a null user and its saveInBackground throws
     * NullPointerException. Save only an instance built with a user.
     */
    private final transient KiwiUser user;

    public PrivateSettings(KiwiUser user, String namespace, Map<String, String> settings) {
        this.user = user;
        this.namespace = namespace;
        // A null map becomes an empty one, so put never meets null.
        this.settings = settings != null ? settings : new HashMap<String, String>();
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Returns the live map, not a copy; changes made through it act like put calls.
     */
    public Map<String, String> getSettings() {
        return settings;
    }

    public void put(String key, String value) {
        settings.put(key, value);
    }

    /**
     * Stores the settings on the device and sends them to the server, off the caller's thread.
     */
    public void saveInBackground() {
        user.saveInBackground(this);
    }
}
