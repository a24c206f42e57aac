/*
 * Receives the fetched AccountProfile on success, or an error through onError.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public interface FetchAccountProfileListener extends FetchAccountOperationListener {

    void onSuccess(AccountProfile accountProfile);
}
