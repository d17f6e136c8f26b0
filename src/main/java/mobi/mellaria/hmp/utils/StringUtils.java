/*
 * isNullOrEmpty is true for null or a zero-length string.
 */
package mobi.mellaria.hmp.utils;

public class StringUtils {

    public static boolean isNullOrEmpty(String string) {
        return string == null || string.length() == 0;
    }
}
