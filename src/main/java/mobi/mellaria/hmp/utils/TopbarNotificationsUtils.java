/*
 * Stores a single top-bar notification in SharedPrefs, one key for each field, with the keys all
 * sharing the notification_1 prefix. Each setter replaces a field of that one slot, so a new
 * notification overwrites the previous one field by field. Callers must set every field they need,
 * because a field that is not rewritten keeps its old value.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;

public class TopbarNotificationsUtils {

    /**
     * Declares a single notification type constant; the type itself is stored and read as a plain
     * string.
     */
    enum TYPE {
        NEW_NETWORK_CONTACT
    }

    /**
     * The is-new flag is kept apart from the content fields, so marking a notification as read
     * leaves its title and message in place.
     */
    public static boolean isNotificationNew(Context context) {
        return SharedPrefs.getBoolean(context, "notification_1_is_new");
    }

    public static void setNotificationNew(Context context, boolean status) {
        SharedPrefs.editBoolean(context, "notification_1_is_new", status);
    }

    public static String getNotificationTitle(Context context) {
        return SharedPrefs.getString(context, "notification_1_title");
    }

    public static void setNotificationTitle(Context context, String value) {
        SharedPrefs.editString(context, "notification_1_title", value);
    }

    public static String getNotificationMessage(Context context) {
        return SharedPrefs.getString(context, "notification_1_message");
    }

    public static void setNotificationMessage(Context context, String value) {
        SharedPrefs.editString(context, "notification_1_message", value);
    }

    public static String getNotificationTime(Context context) {
        return SharedPrefs.getString(context, "notification_1_time");
    }

    public static void setNotificationTime(Context context, String value) {
        SharedPrefs.editString(context, "notification_1_time", value);
    }

    /**
     * The value comes back exactly as it was stored; nothing converts it to the TYPE enum.
     */
    public static String getNotificationType(Context context) {
        return SharedPrefs.getString(context, "notification_1_type");
    }

    public static void setNotificationType(Context context, String type) {
        SharedPrefs.editString(context, "notification_1_type", type);
    }

    public static String getNotificationContactId(Context context) {
        return SharedPrefs.getString(context, "notification_1_contact_id");
    }

    public static void setNotificationContactId(Context context, String id) {
        SharedPrefs.editString(context, "notification_1_contact_id", id);
    }

}
