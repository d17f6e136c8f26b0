/*
 * Checks strings against the platform EMAIL_ADDRESS pattern, and picks the first device account
 * name that passes the same pattern; both methods are static and share no state.
 */
package mobi.mellaria.hmp.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.util.Patterns;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class Emails {

    private final static String TAG = "[Emails]";

    /**
     * Null returns false. Any other input must match the whole pattern, not merely contain an
     * address.
     */
    public static boolean isValid(CharSequence email) {
        if (email == null) {
            return false;
        }

        return android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** Returns the first device account name that looks like an email address,
     * or an empty string if none is found.
     * @param context
     * @return
     */
    public static String getMainEmail(Context context) {
        Pattern emailPattern = android.util.Patterns.EMAIL_ADDRESS;
        ArrayList<String> candidates = new ArrayList<String>();
        String foundEmail = "";
        // Any exception from the account lookup or matching is logged and passed to
        // ExceptionsHandler rather than thrown, so callers always get a string. Names matched
        // before a failure are still used.
        try {
           Account[] accounts = AccountManager.get(context).getAccounts();
            for (Account account : accounts) {
                // Matching names are kept in the order AccountManager returns the accounts, so the
                // earliest matching account wins.
                if (emailPattern.matcher(account.name).matches()) {
                    candidates.add(account.name);
                }
            }
        } catch (Exception e) {
            Logs.error(TAG, "[getMainEmail] Problem getting email account");
            ExceptionsHandler.handle(e);
        }
        if (!candidates.isEmpty()) {
            foundEmail = candidates.get(0);
        }

        return foundEmail;
    }

}
