package mobi.mellaria.hmp.services;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.injects.base.BaseService;
import mobi.mellaria.hmp.receivers.BatteryStatusReceiver;
import mobi.mellaria.hmp.sync.calllogs.CallLogsContentObserver;
import mobi.mellaria.hmp.sync.contacts.ContactsContentObserver;
import mobi.mellaria.hmp.sync.messages.MessagesContentObserver;
import mobi.mellaria.hmp.utils.GcmUtils;
import mobi.mellaria.hmp.utils.LogUtils;
import mobi.mellaria.hmp.utils.Logs;

/**
 * The long-lived service started with the app and at boot. While it lives, the content observers
 * watch the device's SMS, call log and contacts, and the battery receiver gets every battery
 * change (ACTION_BATTERY_CHANGED reaches receivers registered at run time only). Each start asks
 * GCM for a new registration id while "gcm_should_re_register" is set (GcmReceiver sends it to the
 * server and clears the flag) and runs the contacts updates check.
 */
public class CoreService extends BaseService {

    private static final String TAG = "[CoreService]";

    private BatteryStatusReceiver batteryStatusReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Logs.info(TAG, "[onCreate]");
        final Context context = getApplicationContext();
        ContentResolver contentResolver = getContentResolver();
        // Registered on each provider's root, so a change to any of its rows is seen.
        contentResolver.registerContentObserver(Telephony.Sms.CONTENT_URI, true, MessagesContentObserver.getInstance(context));
        contentResolver.registerContentObserver(CallLog.CONTENT_URI, true, CallLogsContentObserver.getInstance(context));
        contentResolver.registerContentObserver(ContactsContract.AUTHORITY_URI, true, ContactsContentObserver.getInstance(context));

        batteryStatusReceiver = new BatteryStatusReceiver();
        registerReceiver(batteryStatusReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        // The disk log goes to this app's files directory (LogUtils' fallback is a fixed path).
        LogUtils.initLogFileLocation(context);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Prefs.getBoolean(getApplicationContext(), "gcm_should_re_register")) {
            Logs.info(TAG, "[onStartCommand] Re-registering for GCM");
            GcmUtils.registerInBackground(getApplicationContext());
        }
        // Edits and deletions in the device's contacts are found by this check; the contacts
        // observer only adds new contacts.
        startService(new Intent(getApplicationContext(), ContactsUpdatesService.class));
        // Restarted by the system after its process is killed.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        final Context context = getApplicationContext();
        ContentResolver contentResolver = getContentResolver();
        contentResolver.unregisterContentObserver(MessagesContentObserver.getInstance(context));
        contentResolver.unregisterContentObserver(CallLogsContentObserver.getInstance(context));
        contentResolver.unregisterContentObserver(ContactsContentObserver.getInstance(context));
        unregisterReceiver(batteryStatusReceiver);
        super.onDestroy();
    }
}
