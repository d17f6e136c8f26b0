/*
 * Normalises phone numbers as plain strings: keeping only digits, cutting to the last digits, or
 * dropping a country prefix. It compares and checks numbers too, and most helpers build on
 * strictify. It also reads the SIM's state and own number through TelephonyManager, and formats
 * numbers to E.164 with a PhoneNumberUtil the caller supplies. Unusable input mostly gives null,
 * "" or false rather than an exception.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;

public class PhoneUtils {

    private static final String TAG = "[PhoneUtils]";

    /** Digits kept by minify(String): enough to tell numbers apart, short enough to ignore prefixes. */
    private static final int MINIFY_LENGTH = 7;

    /**
     * Both bounds are counted in digits after strictify drops the "+".
     */
    private static final int MIN_NUMBER_LENGTH = 8;
    private static final int MAX_NUMBER_LENGTH = 15;

    /**
     * Only the digits of the number, with its leading "+" kept. Null stays null.
     */
    public static String strictify(String phoneNumber) {
        return strictify(phoneNumber, true);
    }

    /**
     * Only the digits of the number; its leading "+" is kept when keepPlus is set. Null stays null.
     */
    public static String strictify(String phoneNumber, boolean keepPlus) {
        if (phoneNumber == null) {
            return null;
        }
        // Example: "+33 (6) 12-34" becomes "3361234", with spaces, brackets and dashes all
        // dropped.
        String digits = phoneNumber.replaceAll("[^0-9]", "");
        // The "+" is looked for on the trimmed input, so leading spaces don't hide it; a "+"
        // anywhere else is dropped with the other non-digits.
        return keepPlus && phoneNumber.trim().startsWith("+") ? "+" + digits : digits;
    }

    public static String minify(String phoneNumber) {
        return minify(phoneNumber, MINIFY_LENGTH);
    }

    /**
     * The last `length` digits of the number, or all of them when it is shorter.
     */
    public static String minify(String phoneNumber, int length) {
        String digits = strictify(phoneNumber, false);
        // Null stays null, and a number with `length` digits or fewer is returned whole, so ""
        // gives "".
        if (digits == null || digits.length() <= length) {
            return digits;
        }
        // Example with length 7: "+33 6 12 34 56 78" strictifies to "33612345678" and gives
        // "2345678".
        return digits.substring(digits.length() - length);
    }

    /**
     * Null-safe comparison of two numbers by their digits.
     */
    public static boolean equals(String phoneNumber1, String phoneNumber2) {
        if (phoneNumber1 == null || phoneNumber2 == null) {
            // Two nulls are equal; a null and a number are not.
            return phoneNumber1 == phoneNumber2;
        }
        // Formatting and "+" are ignored, but prefixes are not, so "+33612345678" and "0612345678"
        // differ.
        return strictify(phoneNumber1, false).equals(strictify(phoneNumber2, false));
    }

    /**
     * Digits only, with an optional leading "+".
     */
    public static boolean isNumeric(String phoneNumber) {
        // The whole string must match, so spaces or dashes make it non-numeric, and "" is false
        // because at least one digit is needed.
        return phoneNumber != null && phoneNumber.matches("\\+?[0-9]+");
    }

    /**
     * A full number (country prefix and local number) has 8 to 15 digits.
     */
    public static boolean isNumberLengthValid(String phoneNumber) {
        String digits = strictify(phoneNumber, false);
        return digits != null && digits.length() >= MIN_NUMBER_LENGTH && digits.length() <= MAX_NUMBER_LENGTH;
    }

    /**
     * The number without its "+<prefix>" or "00<prefix>" start; a number without them is returned
     * as it is. Null stays null.
     */
    public static String removeCountryPrefix(String phoneNumber, String prefix) {
        // An empty prefix returns the number untouched, formatting included, while every other
        // path returns digits only.
        if (phoneNumber == null || StringUtils.isNullOrEmpty(prefix)) {
            return phoneNumber;
        }
        // The "+" is kept on the number so "+<prefix>" can be recognised, while the prefix loses
        // any "+" of its own.
        String number = strictify(phoneNumber, true);
        prefix = strictify(prefix, false);
        if (number.startsWith("+" + prefix)) {
            // Example with prefix "+33": "+33 6 12" strictifies to "+33612", which starts with
            // "+33", so the result is "612".
            return number.substring(prefix.length() + 1);
        }
        if (number.startsWith("00" + prefix)) {
            return number.substring(prefix.length() + 2);
        }
        // A number with another country's "+" loses only the "+"; one without any prefix comes
        // back as digits only.
        return number.startsWith("+") ? number.substring(1) : number;
    }

    /**
     * The SIM's own number, or null when the device doesn't tell it.
     */
    public static String getUserPhoneNumber(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Reading the number can throw without the phone permissions; the catch turns that,
            // like any other failure, into null.
            String number = manager.getLine1Number();
            return StringUtils.isNullOrEmpty(number) ? null : number;
        } catch (Exception e) {
            Logs.warn(TAG, "[getUserPhoneNumber] " + e);
            return null;
        }
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Any state other than absent, such as unknown or locked, counts as having a SIM.
        return manager != null && manager.getSimState() != TelephonyManager.SIM_STATE_ABSENT;
    }

    /**
     * The E.164 form of the number, read with regionA2 as the default region for numbers without
     * a prefix; "" when it can't be read.
     */
    public static String formatToE164(String phoneNumber, String regionA2, PhoneNumberUtil phoneUtil) {
        try {
            // With a null region, only numbers with a leading "+" can be parsed; the others throw
            // and give "".
            Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, regionA2);
            return phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException | RuntimeException e) {
            Logs.debug(TAG, "[formatToE164] " + phoneNumber + ": " + e.getMessage());
            return "";
        }
    }

    /**
     * The E.164 form of a number that carries its country prefix; "" for any other.
     */
    public static String formatToE164NoCountry(String phoneNumber, PhoneNumberUtil phoneUtil) {
        return formatToE164(phoneNumber, null, phoneUtil);
    }
}
