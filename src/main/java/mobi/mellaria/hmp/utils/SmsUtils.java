/*
 * Sends an SMS either on the device, by passing a JSON payload to SmsSenderService, or through the
 * web service client. The service path needs no network. The web path first checks connectivity
 * and, on success, starts an SMS sync so the sent message is picked up.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;

import java.util.UUID;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.services.SmsSenderService;
import mobi.mellaria.hmp.services.payloads.SmsSenderPayload;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.CommonCallback;
import mobi.mellaria.hmp.ws.sms.SmsClient;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SmsUtils {
    private static final String TAG = "[SmsUtils]";

    /**
     * Each call gets a new random UUID as smsId, so sending the same Sms twice creates two
     * distinct payloads.
     */
    public static void sendSmsViaDevice(Context context, Sms sms) {
        SmsSenderPayload payload = new SmsSenderPayload();
        payload.smsId = UUID.randomUUID().toString();
        payload.phoneNumber = PhoneUtils.strictify(sms.phoneNumber);
        payload.text = sms.text;
        // contactId is copied only when it is non-empty, so an empty id stays unset in the
        // serialized JSON.
        if (!StringUtils.isNullOrEmpty(sms.contactId)) {
            payload.contactId = sms.contactId;
        }

        Intent service = new Intent(context, SmsSenderService.class);
        // The payload goes to the service as a JSON string under INTENT_EXTRA_REQUEST, and
        // INTENT_EXTRA_IS_LOCAL marks it as sent from this device.
        service.putExtra("INTENT_EXTRA_REQUEST", new Gson().toJson(payload));
        service.putExtra("INTENT_EXTRA_IS_LOCAL", true);
        context.startService(service);
    }

    public static void sendViaWS(final Context context, Sms sms, SmsClient client) {
        // With no connection the user only sees a dialog, and nothing is queued for a later retry.
        if (!Internet.isAvailable(context)) {
            Dialogs.notify(
                context,
                context.getString(R.string.dialog_internet_not_available_title),
                context.getString(R.string.dialog_internet_not_available_message)
            );

        } else {
            // The platform callback is wrapped in CommonCallback, which also receives the context.
            client.send(sms, new CommonCallback<Response>(context, new Callback<Response>() {
                @Override
                public void success(Response response, Response response2) {
                    Logs.debug("[sendViaWS] message sent via WS !");
                    SyncUtils.syncSmsNow(context);
                }

                @Override
                public void failure(RetrofitError error) {
                    ClientFailure failure = ClientFailure.retrofit(context, error);
                    // The toast shows the failure type that ClientFailure derives from the
                    // Retrofit error.
                    Toasts.show(context, "Send message failed; " + failure.getType().toString());
                    Logs.error(TAG, "[sendViaWS] message sent via WS !");
                }
            }));

        }
    }
}
