package com.drabeza.playkids.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class AccountUtils {

    /**
     * Static helpers only.
     */
    private AccountUtils() {
    }

    /**
     * The e-mail of the first device account named by one, or null when there is none or the
     * accounts may not be read.
     */
    public static String getEmail(Context context) {
        try {
            // Accounts of every type are checked, in the order the AccountManager gives them;
            // names that are not e-mails are skipped.
            for (Account account : AccountManager.get(context).getAccounts()) {
                if (RegExpUtils.isValidEmail(account.name)) {
                    return account.name;
                }
            }
        } catch (SecurityException e) {
            // GET_ACCOUNTS not granted: the user types the e-mail.
        }
        return null;
    }
}
