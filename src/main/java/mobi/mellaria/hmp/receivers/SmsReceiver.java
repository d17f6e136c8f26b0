/*
 * Reads incoming SMS PDUs from the "pdus" extra and looks for messages whose normalized sender
 * contains one of two configured phone numbers. From such a message, every run of digits in the
 * body is stored as the registration passcode and posted on the default EventBus as a
 * PassCodeReceivedEvent. Each run is also tracked in Mixpanel unless the user is excluded. An
 * error at any step is caught and passed to ExceptionsHandler.
 */
package mobi.mellaria.hmp.receivers;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseReceiver;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.MixpanelUtils;
import mobi.mellaria.hmp.utils.PhoneUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.ws.events.PassCodeReceivedEvent;

import org.json.JSONException;
import org.json.JSONObject;

public class SmsReceiver extends BaseReceiver {
    public static final String SMS_EXTRA_NAME = "pdus";

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // If the bundle has no "pdus" entry, smsExtra is null and the loop throws; the
                // outer catch then handles it, skipping the whole broadcast.
                Object[] smsExtra = (Object[]) extras.get(SMS_EXTRA_NAME);

                // Each PDU is decoded and checked on its own, so a message that arrives in several
                // parts is scanned part by part.
                for (int i = 0; i < smsExtra.length; ++i) {
                    SmsMessage sms = SmsMessage.createFromPdu((byte[]) smsExtra[i]);

                    if (sms.getMessageBody() != null) {
                        String body = sms.getMessageBody().toString();
                        String address = PhoneUtils.strictify(sms.getOriginatingAddress(), false);

                        // sms sender cannot be null or "", only numbers
                        if (!StringUtils.isNullOrEmpty(address)) {
                            Logs.debug("[SMS_RECEIVER] Sms received from : " + address);

                            // Check if SMS sent by mellaria using address
                            String plivoPhoneNumber = context.getString(R.string.phone_number);
                            String twilioPhoneNumber = context.getString(R.string.phone_number_twilio);
                            // contains is used rather than equals, so a longer address that embeds
                            // one of the configured numbers also matches.
                            if (address.contains(plivoPhoneNumber) || address.contains(twilioPhoneNumber)) {
                                Logs.debug("[SMS_RECEIVER] Sms received from MELLARIA");
                                // Extract numbers from text using regex
                                Pattern p = Pattern.compile("[0-9]+");
                                Matcher m = p.matcher(body);
                                // Every digit run is handled in turn, so later matches overwrite
                                // the stored passcode. For a body like "Code 1234, valid 10 min",
                                // 1234 is stored, then 10, and two events are posted.
                                while (m.find()) {
                                    String passCode = m.group();
                                    SharedPrefs.editString(context, "registration_passcode", passCode);
                                    EventBus.getDefault().post(new PassCodeReceivedEvent(passCode));

                                    if (!MixpanelUtils.ignoreUserForMixpanel(context)) {
                                        MixpanelAPI mixpanel = MixpanelAPI.getInstance(context, context.getString(R.string.mixpanel_token));
                                        JSONObject props = new JSONObject();
                                        // A JSON error while building props is handled, and the
                                        // event is still tracked with whatever properties were
                                        // set.
                                        try {
                                            props.put("DateTime", new Date());
                                            if (!StringUtils.isNullOrEmpty(passCode))
                                                props.put("Passcode", passCode);
                                            else
                                                props.put("Passcode", "none");
                                        } catch (JSONException je) {
                                            ExceptionsHandler.handle(je);
                                        }
                                        mixpanel.track("[App] Passcode received", props);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            ExceptionsHandler.handle(e);
        }
    }
}
