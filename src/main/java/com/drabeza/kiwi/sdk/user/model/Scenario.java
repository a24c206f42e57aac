package com.drabeza.kiwi.sdk.user.model;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.io.Serializable;

/**
 * The scenario the server assigned to the install.
 */
@Keep
public class Scenario implements Serializable {

    /**
     * Fixed, so instances serialized earlier stay readable as the class changes; changing it
     * breaks reading them.
     */
    private static final long serialVersionUID = 4468931470377013357L;
}
