/*
 * Holds the app's local password length check; a null password is never valid.
 */
package mobi.mellaria.hmp.utils;

public class PasswordUtils {

    public static final int MIN_LENGTH = 6;

    /**
     * The local rule only: at least MIN_LENGTH characters. The server may refuse more.
     */
    public static boolean isValid(String password) {
        return password != null && password.length() >= MIN_LENGTH;
    }
}
