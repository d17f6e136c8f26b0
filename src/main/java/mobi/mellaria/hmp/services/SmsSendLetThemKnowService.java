/*
 * Reads a contact id, phone number and message from the intent, builds an Sms marked as sent from
 * them, and passes it with the injected SmsClient to SmsUtils.sendViaWS. A null intent, or an
 * empty contact id or message, ends the work early. An empty phone number only logs a warning, and
 * the Sms is still sent with that value.
 */
package mobi.mellaria.hmp.services;

import android.content.Intent;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SmsUtils;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.ws.sms.SmsClient;

/**
 * Class representing a service to send sms to the server so it can send a letThemKnow message to a specific contact
 */
public class SmsSendLetThemKnowService extends BaseIntentService {
    private static final String TAG = "[SmsSendLetThemKnowService]";

    /**
     * These are the intent extra keys that onHandleIntent reads, so callers must put their string
     * values under exactly these names.
     */
    public static final String CONTACT_ID       = "contact_id";
    public static final String PHONE_NUMBER     = "phone_number";
    public static final String MESSAGE          = "message";


    @Inject protected ContactRepository contactRepository;
    @Inject protected SmsClient smsClient;

    public SmsSendLetThemKnowService() {
        super("SmsSendLetThemKnowService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) {
            Logs.debug(TAG, "[onHandleIntent] intent is null. Aborting.");
            return;
        }

        String contactId = intent.getStringExtra(CONTACT_ID);
        if(StringUtils.isNullOrEmpty(contactId)) {
            Logs.error(TAG, "[onHandleIntent] contactId is null or empty. Aborting.");
            return;
        }

        String phoneNumber = intent.getStringExtra(PHONE_NUMBER);
        if(StringUtils.isNullOrEmpty(phoneNumber)) {
            Logs.warn(TAG, "[onHandleIntent] phoneNumber is null or empty.");
        }

        String message = intent.getStringExtra(MESSAGE);
        if(StringUtils.isNullOrEmpty(message)) {
            Logs.error(TAG, "[onHandleIntent] message is null or empty. Aborting.");
            return;
        }

        Sms sms = new Sms();
        sms.phoneNumber = phoneNumber;
        sms.contactId = contactId;
        sms.text = message;
        // The status is set to SENT before the call is made, not from the result of sendViaWS
        // here.
        sms.status = Sms.Status.SENT;

        Logs.debug(TAG, "[onHandleIntent] sending sms via device");
        SmsUtils.sendViaWS(getApplicationContext(), sms, smsClient);
    }
}
