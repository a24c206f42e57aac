package com.drabeza.playkids.utils;

import android.content.Context;
import android.os.Build;

public class Utils {

    private Utils() {
    }

    public static boolean hasHoneycomb() {
        // API level 11 or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    /**
     * The string resource of the given name, or the default one when there is none. The styled
     * text is returned, so links written in the resource stay links.
     */
    public static CharSequence getStringByName(Context context, String name, int defaultResId) {
        // getIdentifier gives 0 when no string has this name.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        if (resId == 0) {
            resId = defaultResId;
        }
        // defaultResId must exist, or getText throws Resources.NotFoundException.
        return context.getResources().getText(resId);
    }
}
