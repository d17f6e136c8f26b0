/*
 * Checks sending an SMS through the server. A message to a member's confirmed number is stored as
 * incoming for that member and comes back in the sender's next delta sync as outgoing and sent. A
 * message to any other number becomes a send request on the sender's own device.
 */
package mobi.mellaria.hmp.ws.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Collections;
import java.util.List;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.sms.payloads.SmsSyncPayload;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Response;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmsClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    /**
     * Builds an outgoing message that is already sent; SmsBatchClientRetrofitTest shares it.
     */
    static Sms message(String phoneNumber, String text) {
        Sms sms = new Sms();
        sms.phoneNumber = phoneNumber;
        sms.text = text;
        sms.type = Sms.Type.OUTGOING;
        sms.status = Sms.Status.SENT;
        return sms;
    }

    /**
     * Sends the message and fails the test on any error.
     */
    void send(Sms sms) {
        WsRule.Result<Response> result = new WsRule.Result<>();
        ws.sms.send(sms, result);
        assertNull(ws.await(result).error);
    }

    @Test
    public void aMessageToAMemberLandsInTheirMessagesAndInTheSendersNextSync() {
        ws.signUp("bob@example.com", "secret");
        ws.confirmPhone("bob@example.com", "+33612345678", "FRA");
        ws.signUp("ann@example.com", "secret");

        // 0612345678 is bob's +33612345678 written the local way, so the message reaches bob.
        send(message("0612345678", "see you at 8"));
        StandInServer.Row received = ws.server.user("bob@example.com").stores.get("sms").values().iterator().next();
        assertEquals("see you at 8", received.object.get("text").getAsString());
        assertEquals("INCOMING", received.object.get("type").getAsString());

        WsRule.Result<SmsSyncPayload> sync = new WsRule.Result<>();
        // The empty upload makes this a pure download, and the one row it returns is ann's own
        // sent message.
        ws.smsSync.syncDeltas(Collections.<SmsSync>emptyList(), sync);
        List<SmsSync> rows = ws.await(sync).value.rows;
        assertEquals(1, rows.size());
        assertEquals(Sms.Type.OUTGOING, rows.get(0).sms.type);
        assertEquals(Sms.Status.SENT, rows.get(0).sms.status);
    }

    @Test
    public void aMessageToANonMemberIsLeftToTheSendersPhone() {
        ws.signUp("ann@example.com", "secret");
        send(message("+33699999999", "running late"));
        StandInServer.Device phone = ws.server.user("ann@example.com").devices.get(SharedPrefs.getString(ws.context, "device_id"));
        assertEquals(1, phone.smsRequests.size());
        // The request's text form holds the message, so the phone has what it must send.
        assertTrue(phone.smsRequests.values().iterator().next().toString().contains("running late"));
    }
}
