/*
 * Two outcomes for an email request: accepted with id 0, or rejected for a missing email with id
 * 1.
 */
package com.drabeza.kiwi.sdk.auth.email.model.to;

import com.drabeza.kiwi.sdk.util.proguard.KeepGettersSetters;

@KeepGettersSetters
public enum EmailRequestStatus {


    REQUEST_ACCEPTED(0),


    ERROR_MISSING_EMAIL(1);

    private Integer id;

    EmailRequestStatus(Integer id) {
        this.id = id;
    }

    public Integer getId() {
        return id;
    }
}
