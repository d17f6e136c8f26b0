/*
 * Two ways to upload SMS sync rows, a full set or only changes; each is answered with an
 * SmsSyncPayload.
 */
package mobi.mellaria.hmp.ws.sms;

import java.util.List;

import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.ws.sms.payloads.SmsSyncPayload;

import retrofit.Callback;

/**
 * Both calls are asynchronous; results and errors arrive only through the callback.
 */
public interface SmsSyncClient {

    public void syncFull(List<SmsSync> syncRows, Callback<SmsSyncPayload> callback);
    public void syncDeltas(List<SmsSync> syncRows, Callback<SmsSyncPayload> callback);
}
