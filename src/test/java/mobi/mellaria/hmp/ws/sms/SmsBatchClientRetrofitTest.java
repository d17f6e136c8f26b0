/*
 * Checks that a device confirms an SMS the server asked it to send. Sending to a non-member leaves
 * a request on ann's device. Confirming that request's id marks it SENT_FROM_DEVICE on the device
 * and marks the stored sms row SENT. An unknown id fails as not found.
 */
package mobi.mellaria.hmp.ws.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Response;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmsBatchClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    /**
     * Confirms one SMS id and returns the finished result, error included, for the caller to
     * check.
     */
    private WsRule.Result<Response> confirm(String smsId) {
        WsRule.Result<Response> result = new WsRule.Result<>();
        ws.smsBatch.confirmSmsSent(smsId, result);
        return ws.await(result);
    }

    @Test
    public void theSendersPhoneConfirmsTheSmsTheServerAskedFor() {
        ws.signUp("ann@example.com", "secret");
        WsRule.Result<Response> sent = new WsRule.Result<>();
        ws.sms.send(SmsClientRetrofitTest.message("+33699999999", "running late"), sent);
        ws.await(sent);
        StandInServer.User ann = ws.server.user("ann@example.com");
        // Takes the id of the only request; the send to +33699999999, a number no member holds,
        // left exactly one.
        String smsId = ann.devices.get(SharedPrefs.getString(ws.context, "device_id")).smsRequests.keySet().iterator().next();

        assertNull(confirm(smsId).error);
        assertEquals("SENT_FROM_DEVICE",
                ann.devices.get(SharedPrefs.getString(ws.context, "device_id")).smsRequests.get(smsId).get("status").getAsString());
        assertEquals("SENT", ann.stores.get("sms").get(smsId).object.get("status").getAsString());

        ClientFailure unknown = ClientFailure.retrofit(ws.context, confirm("unknown").error);
        assertEquals(ClientFailure.Type.NOT_FOUND, unknown.getType());
    }
}
