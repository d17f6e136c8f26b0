/*
 * Builds and posts status-bar notifications for a custom message, a new network contact, unread
 * messages and an app update, all through one show method that sets up the channel and the intent
 * for a tap. Each kind has a fixed notification id, so a new notification replaces the last one of
 * its kind instead of stacking. The new-contact path also stores the notification in the top-bar
 * preferences and posts an event so the top bar refreshes.
 */
package mobi.mellaria.hmp.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import de.greenrobot.event.EventBus;
import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.views.MainActivity;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.hotel.events.TopbarRefreshNotifications;

import org.joda.time.DateTime;

/**
 * Status-bar notifications. The new network member is also kept as the top-bar notification.
 */
public class Notifications {

    private static final String TAG = "[Notifications]";
    private static final String CHANNEL = "hmp";

    /**
     * Each id serves as the notification id and as the PendingIntent request code, so the four
     * kinds never overwrite each other's intents.
     */
    private static final int ID_CUSTOM = 1;
    private static final int ID_NEW_CONTACT = 2;
    private static final int ID_NEW_MESSAGE = 3;
    private static final int ID_APP_UPDATE = 4;

    public static void showCustomNotification(Context context, String title, String text) {
        show(context, ID_CUSTOM, title, text, mainIntent(context));
    }

    public static void showNewMellaRiaContact(Context context, Contact contact) {
        String message = context.getString(R.string.notification_new_network_contact, contact.fullName);
        // The top-bar fields are written before the event is posted, so the top bar reads the new
        // values when it refreshes.
        TopbarNotificationsUtils.setNotificationTitle(context, contact.fullName);
        TopbarNotificationsUtils.setNotificationMessage(context, message);
        TopbarNotificationsUtils.setNotificationTime(context, DateTime.now().toString());
        TopbarNotificationsUtils.setNotificationType(context, TopbarNotificationsUtils.TYPE.NEW_NETWORK_CONTACT.name());
        TopbarNotificationsUtils.setNotificationContactId(context, contact.id);
        TopbarNotificationsUtils.setNotificationNew(context, true);
        EventBus.getDefault().post(new TopbarRefreshNotifications());

        show(context, ID_NEW_CONTACT, context.getString(R.string.app_name), message, mainIntent(context));
    }

    /**
     * One notification for all the recent unread messages, naming their senders; none when there
     * are no unread messages.
     */
    public static void showNewMessageReceived(Context context, List<Sms> unreads, ContactRepository contactRepository) {
        if (unreads == null || unreads.isEmpty()) {
            return;
        }
        // LinkedHashSet drops repeated senders but keeps the order of first appearance: messages
        // from A, B, A give "A, B", while the title still counts 3.
        Set<String> senders = new LinkedHashSet<>();
        for (Sms sms : unreads) {
            // A message without a contact id, or whose contact isn't found, is named by its phone
            // number.
            Contact contact = sms.contactId == null ? null : contactRepository.get(sms.contactId);
            senders.add(contact != null ? contact.fullName : sms.phoneNumber);
        }
        // The count is passed twice, once to choose the plural form and once as the format
        // argument.
        String title = context.getResources().getQuantityString(R.plurals.notification_new_messages, unreads.size(), unreads.size());
        Intent intent = mainIntent(context);
        intent.putExtra(MainActivity.EXTRA_SHOW_MESSAGES, "true");
        show(context, ID_NEW_MESSAGE, title, android.text.TextUtils.join(", ", senders), intent);
    }

    public static void showAppUpdateNeeded(Context context) {
        // Opens the app's store page through the market: scheme, using this package's name.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        show(context, ID_APP_UPDATE, context.getString(R.string.notification_app_update_title),
                context.getString(R.string.notification_app_update_text), intent);
    }

    private static Intent mainIntent(Context context) {
        return new Intent(context, MainActivity_.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    private static void show(Context context, int id, String title, String text, Intent intent) {
        Logs.debug(TAG, "[show] " + title + ": " + text);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists makes no second channel, so this runs on
            // every notification.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL);
        } else {
            builder = new Notification.Builder(context);
        }
        // FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same id,
        // so a tap always opens with the latest extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(title)
                .setContentText(text)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        // Posting with an id that is already shown replaces that notification.
        manager.notify(id, builder.build());
    }
}
