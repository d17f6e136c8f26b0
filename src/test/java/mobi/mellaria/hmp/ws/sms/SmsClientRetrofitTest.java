package mobi.mellaria.hmp.ws.sms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;


import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Response;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SmsClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    static Sms message(String phoneNumber, String text) {
        Sms sms = new Sms();
        sms.phoneNumber = phoneNumber;
        sms.text = text;
        sms.type = Sms.Type.OUTGOING;
        sms.status = Sms.Status.SENT;
        return sms;
    }

    void send(Sms sms) {
        WsRule.Result<Response> result = new WsRule.Result<>();
        ws.sms.send(sms, result);
        assertNull(ws.await(result).error);
    }

    @Test
    public void aMessageToANonMemberIsLeftToTheSendersPhone() {
        ws.signUp("ann@example.com", "secret");
        send(message("+33699999999", "running late"));
        StandInServer.Device phone = ws.server.user("ann@example.com").devices.get(SharedPrefs.getString(ws.context, "device_id"));
        assertEquals(1, phone.smsRequests.size());
        assertTrue(phone.smsRequests.values().iterator().next().toString().contains("running late"));
    }
}
