package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

/**
 * Told when fetching account data fails, with why.
 */
@Keep
public interface FetchAccountOperationListener {

    /**
     * Every fetch listener inherits this, so each must also handle failure.
     */
    void onError(FetchAccountResponse response);
}
