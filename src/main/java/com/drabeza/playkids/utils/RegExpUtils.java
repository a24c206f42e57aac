/*
 * Checks a whole string against Android's e-mail pattern; null is never valid.
 */
package com.drabeza.playkids.utils;

import android.util.Patterns;

public class RegExpUtils {

    private RegExpUtils() {
    }

    public static boolean isValidEmail(String email) {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }
}
