package com.drabeza.kiwi.sdk.user.service.model;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

/**
 * The server's check of a user id against the app install: its status and, when the id must
 * change, the user id to use instead.
 */
@KeepGettersSetters
public class AppInstallValidationResponse {

    /**
     * Held as text, so a status not listed in ValidationStatus still reads in; compare it against
     * getValue().
     */
    private String status;
    private String fixedUserId;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getFixedUserId() {
        return fixedUserId;
    }

    public void setFixedUserId(String fixedUserId) {
        this.fixedUserId = fixedUserId;
    }

    public enum ValidationStatus {
        /**
         * The value is the exact status text, here the same as the constant name.
         */
        NEED_FIX_USER_ID("NEED_FIX_USER_ID");

        private final String value;

        ValidationStatus(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}
