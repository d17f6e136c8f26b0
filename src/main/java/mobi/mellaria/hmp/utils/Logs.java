/*
 * Each level writes to logcat first. When disk logging is on, it also writes the same message,
 * prefixed with its tag, to an SLF4J logger named by TAG. The switch is a volatile flag, so a
 * change made on one thread is seen by logging on the others. The one-argument methods use TAG as
 * their tag.
 */
package mobi.mellaria.hmp.utils;

import android.util.Log;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Logs to logcat and, while disk logging is on, to the disk logger too.
 */
public class Logs {

    /** Also the name of the disk logger, set up by the disk logging utils. */
    private static final String TAG = "[HMP]";

    private static volatile boolean writeLogsToDisk = false;

    public static void setWriteLogsToDisk(boolean enabled) {
        writeLogsToDisk = enabled;
    }

    private static Logger disk() {
        // Null while disk logging is off; every level checks for null before writing.
        return writeLogsToDisk ? LoggerFactory.getLogger(TAG) : null;
    }

    public static void debug(String msg) {
        debug(TAG, msg);
    }

    public static void debug(String tag, String msg) {
        // String.valueOf turns a null message into "null" for logcat, and the disk line gets the
        // same through string concatenation.
        Log.d(tag, String.valueOf(msg));
        Logger logger = disk();
        if (logger != null) logger.debug(tag + " " + msg);
    }

    public static void info(String msg) {
        info(TAG, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        Logger logger = disk();
        if (logger != null) logger.info(tag + " " + msg);
    }

    public static void warn(String msg) {
        warn(TAG, msg);
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        Logger logger = disk();
        if (logger != null) logger.warn(tag + " " + msg);
    }

    public static void error(String msg) {
        error(TAG, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        Logger logger = disk();
        if (logger != null) logger.error(tag + " " + msg);
    }
}
