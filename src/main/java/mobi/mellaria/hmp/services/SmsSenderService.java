package mobi.mellaria.hmp.services;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.SmsManager;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.UUID;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.base.BaseService;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.SmsBatch;
import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.services.payloads.SmsSenderPayload;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.sync.utils.SmsSyncUtils;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.PhoneUtils;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.sms.SmsBatchClient;

import org.joda.time.DateTime;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Started service that handles one send request per start command and then stops itself. The
 * receivers it registers outlive the service because they are registered on the application
 * context.
 */
public class SmsSenderService extends BaseService {

    public static final String INTENT_EXTRA_REQUEST = "INTENT_EXTRA_REQUEST";
    public static final String INTENT_EXTRA_XWALK_ID = "instanceid";
    public static final String INTENT_EXTRA_XWALK_ASYNCID = "asyncCallId";
    public static final String INTENT_EXTRA_SMS_ID = "smsId";
    public static final String INTENT_EXTRA_IS_LOCAL = "INTENT_EXTRA_IS_LOCAL";
    public static final String INTENT_EXTRA_XWALK_UUID = "UUID";

    private static final String TAG = "[SmsSenderService]";

    @Inject
    protected SmsBatchClient smsBatchClient;

    @Inject
    protected SmsBatchRepository smsBatchRepository;

    @Inject
    protected SmsSyncRepository smsSyncRepository;

    public static final String ACTION_SMS_SENT = "SMS_SENT";
    public static final String ACTION_SMS_DELIVERED = "SMS_DELIVERED";

    @Inject
    protected SmsRepository smsRepository;

    @Inject
    protected ContactRepository contactRepository;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        try {
            if (intent != null) {
                String parameters = intent.getStringExtra(INTENT_EXTRA_REQUEST);

                boolean isLocal = intent.getBooleanExtra(INTENT_EXTRA_IS_LOCAL, false);

                // A missing extra gives a null string, which Gson turns into a null payload.
                // sendMessage then fails inside its own try block and is handled there.
                SmsSenderPayload request = new Gson().fromJson(parameters, SmsSenderPayload.class);
                sendMessage(getApplicationContext(), request, isLocal);
            } else {
                Logs.debug("[SMS][SENDER][SERVICE] received command with null intent");
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
        // Runs even when sending failed, so each start command ends the service.
        stopSelf();
    }

    /**
     * Rules: a non-numeric number or an empty smsId stores and sends nothing. Empty or null text
     * is stored as INVALID but not sent. Anything else is stored as SENT before the radio send is
     * even attempted, and the sent receiver rewrites the status later.
     */
    public void sendMessage(Context context, SmsSenderPayload request, boolean isLocal) throws Exception {
        try {
            Sms.Status status = Sms.Status.SENT;

            if (!PhoneUtils.isNumeric(request.phoneNumber)) {
                status = Sms.Status.INVALID;
                throw new Exception("[SMS][SENDER][SERVICE] Phone number is not numeric : " + request.phoneNumber);
            }

            // Unlike the checks around it, this one does not throw, so the row is still recorded.
            if (StringUtils.isNullOrEmpty(request.text)) {
                status = Sms.Status.INVALID;
                Logs.debug("[SMS][SENDER][SERVICE] Text is empty or null : " + request.text);
            }

            // The id keys the Sms, SmsBatch and SmsSync rows and travels in the broadcast extras,
            // so it must be present.
            if (StringUtils.isNullOrEmpty(request.smsId)) {
                throw new Exception("[SMS][SENDER][SERVICE] Sms id is empty or null : " + request.smsId);
            }

            Sms sms = new Sms();
            sms.id = request.smsId;
            sms.phoneNumber = request.phoneNumber;
            sms.text = request.text;
            if (StringUtils.isNullOrEmpty(request.contactId)) {
                Logs.debug("[SMS][SENDER][SERVICE] sendMessage: payload has no contactId, getting it from the phone number.");
                sms.contactId = ContactSyncUtils.getContactIdFromNumber(context, contactRepository, smsRepository, sms.phoneNumber);
            } else {
                sms.contactId = request.contactId;
            }

            sms.type = Sms.Type.OUTGOING;
            sms.isInternal = false;
            sms.status = status;
            sms.created = new DateTime().getMillis();
            smsRepository.insert(sms);

            SmsBatch smsBatch = new SmsBatch();
            smsBatch.smsId = request.smsId;
            // The batch row keeps the strictified number, but the send at the bottom uses the raw
            // request number.
            smsBatch.phoneNumber = PhoneUtils.strictify(request.phoneNumber);
            smsBatch.text = request.text;
            smsBatchRepository.insert(smsBatch);

            // Local sends are queued for sync here. Non-local sends are confirmed to the server
            // from updateSmsStatus instead.
            if (isLocal) {
                SmsSync syncRow = new SmsSync();
                syncRow.smsId = sms.id;
                syncRow.action = SmsSync.Action.CREATE;
                smsSyncRepository.insert(syncRow);
            }

            if (status != Sms.Status.INVALID) {
                // Every registered SmsSentReceiver sees every SMS_SENT broadcast. The random token
                // lets each receiver act only on the broadcast for its own send.
                String sentToken = UUID.randomUUID().toString();
                SmsSentReceiver smsSentReceiver = new SmsSentReceiver(sentToken);
                context.registerReceiver(smsSentReceiver, new IntentFilter(ACTION_SMS_SENT));
                Intent smsSentIntent = new Intent(ACTION_SMS_SENT);
                smsSentIntent.setPackage(context.getPackageName());
                smsSentIntent.putExtra(INTENT_EXTRA_XWALK_UUID, sentToken);
                smsSentIntent.putExtra(INTENT_EXTRA_SMS_ID, request.smsId);
                smsSentIntent.putExtra(INTENT_EXTRA_XWALK_ID, "1");
                smsSentIntent.putExtra(INTENT_EXTRA_IS_LOCAL, isLocal);
                // PendingIntents are matched on action, package and request code, not extras: each
                // send has its own request code, so a later send doesn't replace its extras.
                PendingIntent sentPI = PendingIntent.getBroadcast(context, request.smsId.hashCode(), smsSentIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // This receiver carries no token, so it unregisters on the first SMS_DELIVERED
                // broadcast it gets, whichever message that is for.
                SmsDeliveredReceiver smsDeliveredReceiver = new SmsDeliveredReceiver();
                context.registerReceiver(smsDeliveredReceiver, new IntentFilter(ACTION_SMS_DELIVERED));
                Intent deliveredIntent = new Intent(ACTION_SMS_DELIVERED);
                deliveredIntent.setPackage(context.getPackageName());
                deliveredIntent.putExtra(INTENT_EXTRA_SMS_ID, request.smsId);
                deliveredIntent.putExtra(INTENT_EXTRA_XWALK_ID, "1");
                deliveredIntent.putExtra(INTENT_EXTRA_IS_LOCAL, isLocal);
                PendingIntent deliverPI = PendingIntent.getBroadcast(context, request.smsId.hashCode(), deliveredIntent, PendingIntent.FLAG_UPDATE_CURRENT);

                // text is non-null here, because empty or null text left the status INVALID and
                // skipped this block.
                Logs.debug("[SMS][SENDER][SERVICE] message length : " + sms.text.length());

                SmsManager smsManager = SmsManager.getDefault();
                ArrayList<String> messageParts = smsManager.divideMessage(sms.text);
                int numParts = messageParts.size();
                Logs.debug("[SMS][SENDER][SERVICE] nb parts : " + numParts);

                ArrayList<PendingIntent> sendList = new ArrayList<PendingIntent>();
                ArrayList<PendingIntent> deliverList = new ArrayList<PendingIntent>();

                // The same PendingIntent is reused for every part. A 3-part message can therefore
                // fire the sent receiver up to 3 times, but the first listed result unregisters it.
                for (int i = 0; i < numParts; i++) {
                    sendList.add(sentPI);
                    deliverList.add(deliverPI);
                }

                smsManager.sendMultipartTextMessage(request.phoneNumber, null, messageParts, sendList, deliverList);
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }

    class SmsSentReceiver extends BroadcastReceiver {
        private final String token;

        SmsSentReceiver(String token) {
            this.token = token;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts meant for other sends.
            if (!token.equals(intent.getStringExtra(INTENT_EXTRA_XWALK_UUID))) {
                return;
            }
            String smsId = intent.getStringExtra(INTENT_EXTRA_SMS_ID);
            boolean isLocal = intent.getBooleanExtra(INTENT_EXTRA_IS_LOCAL, false);
            // Only success marks the message SENT. It and the listed failures, which are only
            // logged, unregister the receiver; unlisted result codes are ignored.
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logs.info("[SMS][SENDER][SERVICE][SENT] Sms sent (" + smsId + ")");
                    updateSmsStatus(smsId, Sms.Status.SENT, isLocal);
                    context.unregisterReceiver(this);
                    break;
                case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                    Logs.info("[SMS][SENDER][SERVICE][SENT] sms not sent : Generic failure");
                    context.unregisterReceiver(this);
                    break;
                case SmsManager.RESULT_ERROR_RADIO_OFF:
                    Logs.info("[SMS][SENDER][SERVICE][SENT] sms not sent : Radio off");
                    context.unregisterReceiver(this);
                    break;
                case SmsManager.RESULT_ERROR_NULL_PDU:
                    Logs.info("[SMS][SENDER][SERVICE][SENT] sms not sent : Null PDU");
                    context.unregisterReceiver(this);
                    break;
                case SmsManager.RESULT_ERROR_NO_SERVICE:
                    Logs.info("[SMS][SENDER][SERVICE][SENT] sms not sent : No service");
                    context.unregisterReceiver(this);
                    break;
            }
        }
    }

    /**
     * This method is used to update the sms status.
     * Local sms get a sync action, the others are confirmed to the server.
     *
     * @param smsId
     * @param status
     * @param isLocal
     */

    public void updateSmsStatus(final String smsId, Sms.Status status, boolean isLocal) {

        // Update smsStatus
        Sms sms = smsRepository.get(smsId);
        if (sms != null) {
            sms.status = status;
            smsRepository.update(sms);
        }

        if (isLocal) {
            // add sync action in the database
            smsSyncRepository.update(SmsSync.update(sms));
        } else {
            // Send request to server
            smsBatchClient.confirmSmsSent(smsId, new CommonCallback<Response>(getApplicationContext(), new Callback<Response>() {

                @Override
                public void success(Response result, Response response) {
                    Logs.info("[SMS][SENDER][SERVICE][CONFIRM] onSuccess");
                    // A confirmed send triggers an immediate SMS sync.
                    SyncUtils.syncSmsNow(getApplicationContext());
                }

                @Override
                public void failure(RetrofitError error) {
                    Logs.info("[SMS][SENDER][SERVICE][CONFIRM] onFailed");
                    ClientFailure clientFailure = ClientFailure.retrofit(getApplicationContext(), error);

                    // add sync action in the database
                    Sms sms = smsRepository.get(smsId);
                    if (sms != null) {
                        smsSyncRepository.update(SmsSync.update(sms));
                    }

                    // Either way, a sync row is queued. Only retryable errors also schedule a
                    // delayed sync.
                    if (clientFailure.isRetryable()) {
                        SmsSyncUtils.delaySync(getApplicationContext());
                    }
                }
            }));
        }
    }

    class SmsDeliveredReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Unregisters before reading the result, so only the first delivery report is handled.
            // Delivery never changes the stored status.
            context.unregisterReceiver(this);
            switch (getResultCode()) {
                case Activity.RESULT_OK:
                    Logs.info("[SMS][SENDER][SERVICE][DELIVER] sms delivered");
                    break;
                case Activity.RESULT_CANCELED:
                    Logs.info("[SMS][SENDER][SERVICE][DELIVER] sms not delivered");
                    break;

            }
        }
    }
}
