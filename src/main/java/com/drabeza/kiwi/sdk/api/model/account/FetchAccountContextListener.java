/*
 * Receives the fetched account context, a map of outer keys to key/value maps, or an error through
 * the inherited onError.
 */
package com.drabeza.kiwi.sdk.api.model.account;

import com.drabeza.kiwi.sdk.util.proguard.Keep;

import java.util.Map;

@Keep
public interface FetchAccountContextListener extends FetchAccountOperationListener {

    void onSuccess(Map<String, Map<String, String>> accountContext);
}
