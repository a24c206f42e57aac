/*
 * Reads the application key from AppConfig for the context given at construction; only code in
 * this package can create it.
 */
package com.drabeza.kiwi.sdk.api;

import android.content.Context;

import com.drabeza.kiwi.sdk.context.config.AppConfig;
import com.drabeza.kiwi.sdk.util.proguard.Keep;

@Keep
public class KiwiConfig {

    private final Context context;

    KiwiConfig(Context context) {
        this.context = context;
    }

    public String getApplicationKey() {
        return AppConfig.getInstance(context).getApplicationKey();
    }
}
