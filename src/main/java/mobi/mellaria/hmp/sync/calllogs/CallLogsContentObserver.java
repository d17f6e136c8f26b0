package mobi.mellaria.hmp.sync.calllogs;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.base.BaseContentObserver;
import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.model.calllog.CallLogSync;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.utils.CallLogSyncUtils;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;

/**
 * Copies the calls that the device's call log gained since the last look into the local
 * repository, queues a CREATE sync record for each, and asks for a call log sync.
 */
public class CallLogsContentObserver extends BaseContentObserver {
    public static final String TAG = "[CallLogsContentObserver]";
    private static CallLogsContentObserver instance = null;
    @Inject
    protected CallLogRepository callLogRepository;
    @Inject
    protected CallLogSyncRepository callLogSyncRepository;
    @Inject
    protected ContactRepository contactRepository;
    @Inject
    protected SmsRepository smsRepository;
    private Context context;

    private CallLogsContentObserver(Context context) {
        super(context, null);
        this.context = context;
    }

    public static CallLogsContentObserver getInstance(Context context) {
        if (instance == null)
            instance = new CallLogsContentObserver(context);
        return instance;
    }

    @Override
    public boolean deliverSelfNotifications() {
        return false;
    }

    @Override
    public void onChange(boolean selfChange) {
        Logs.info(TAG, "[onChange]");

        Cursor cursor = null;

        try {
            if (!Devices.isPrimary(context)) {
                Logs.debug(TAG, "[onChange] device is not primary");
                return;
            }

            if (!CallLogSyncUtils.isInitialBackupDone(context)) {
                Logs.debug(TAG, "[onChange] too soon to check changes");
                return;
            }

            // The calls and the order of the initial backup, newest first, so the scan can stop at
            // the first call it already holds.
            String selection = Calls.TYPE + "=? OR " + Calls.TYPE + "=? OR " + Calls.TYPE + "=?";
            String[] params = new String[] {
                    String.valueOf(Calls.INCOMING_TYPE), String.valueOf(Calls.MISSED_TYPE), String.valueOf(Calls.OUTGOING_TYPE) };
            String[] projection = new String[] { Calls._ID, Calls.NUMBER, Calls.CACHED_NAME, Calls.DATE, Calls.TYPE, Calls.DURATION };

            cursor = context.getContentResolver().query(Calls.CONTENT_URI, projection, selection, params, Calls.DATE + " DESC");

            if (cursor == null) {
                ExceptionsHandler.handle(new Exception(TAG + "[onChange] cursor is null"));
                return;
            }

            boolean callLogSyncAvailable = false;
            while (cursor.moveToNext()) {
                CallLog callLog = CallLogSyncUtils.cursorToCallLog(context, cursor);
                if (callLog == null) {
                    continue;
                }
                if (callLogRepository.getFromNativeId(callLog.nativeId) != null) {
                    break;
                }
                callLog.contactId = ContactSyncUtils.getContactIdFromNumber(context,
                        contactRepository, smsRepository, callLog.phoneNumber);
                Logs.debug(TAG, "[onChange] Inserting new call log : " + callLog.nativeId);
                callLogRepository.insert(callLog);
                callLogSyncRepository.insert(CallLogSync.create(callLog));
                callLogSyncAvailable = true;
            }

            if (callLogSyncAvailable) {
                SyncUtils.syncCallLogsNow(context);
            }
        }
        catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
