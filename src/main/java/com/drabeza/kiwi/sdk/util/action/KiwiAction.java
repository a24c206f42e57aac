package com.drabeza.kiwi.sdk.util.action;

import android.content.Context;

/**
 * Intent actions Kiwi broadcasts. Each action is prefixed with the app's package name, so only the
 * app's own receivers match it.
 */
public enum KiwiAction {
    KIWI_NOTIFICATION_EVENT;

    public String getAction(Context context) {
        // For package "com.example.app" this gives "com.example.app.KIWI_NOTIFICATION_EVENT".
        return context.getPackageName() + "." + name();
    }
}
