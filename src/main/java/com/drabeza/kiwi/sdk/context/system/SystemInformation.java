/*
 * Checks before network work that the device reports an active, connected network, and signals its
 * absence as a ConnectionException for the caller to handle.
 */
package com.drabeza.kiwi.sdk.context.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.drabeza.kiwi.sdk.util.http.ConnectionException;

public class SystemInformation {

    private final Context context;

    public SystemInformation(Context context) {
        this.context = context;
    }

    /**
     * Throws when the device has no connected network.
     */
    public void assertConnectivity() throws ConnectionException {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager is treated like having no network, instead of causing a
        // NullPointerException.
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        // isConnected also rejects a network that exists but is still connecting.
        if (network == null || !network.isConnected()) {
            throw new ConnectionException("No network connection");
        }
    }
}
