/*
 * Drives the device client through phone confirmation, number conflicts and device settings. Each
 * call is checked through its success or failure event and through the state the server keeps for
 * ann's device. The device looked up in signUp is the server's record for the id stored under
 * device_id. Later assertions read the pass code, confirmation flag, GCM id, primary flag and
 * battery straight from it.
 */
package mobi.mellaria.hmp.ws.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.device.events.NotifyGcmIdSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.SetAsPrimarySuccessEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberConfirmedFailedEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberConfirmedSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberFailedEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberReSendPassCodeSuccessEvent;
import mobi.mellaria.hmp.ws.device.events.UpdatePhoneNumberSuccessEvent;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit.client.Response;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class DeviceClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();
    /**
     * The server's record of the signed-in device. The tests read it after their calls, so it
     * reflects changes made after the lookup in signUp.
     */
    private StandInServer.Device device;

    @Before
    public void signUp() {
        ws.signUp("ann@example.com", "secret");
        device = ws.server.user("ann@example.com").devices.get(SharedPrefs.getString(ws.context, "device_id"));
    }

    @Test
    public void thePhoneNumberIsConfirmedWithThePassCodeTheServerSent() {
        ws.device.updatePhoneNumber("+33612345678", "FRA");
        ws.event(UpdatePhoneNumberSuccessEvent.class);
        List<StandInServer.Text> sent = ws.server.outbox();
        assertEquals("+33612345678", sent.get(0).to);
        assertEquals("Your pass code: " + device.passCode, sent.get(0).text);

        // Picks a code that differs from the real one whatever that is: 1111 when the pass code is
        // 0000, and 0000 otherwise.
        ws.device.confirmPhoneNumber(device.passCode.equals("0000") ? "1111" : "0000");
        assertEquals(ClientFailure.Type.BAD_REQUEST,
                ws.event(UpdatePhoneNumberConfirmedFailedEvent.class).getFailure().getType());

        ws.device.resendPassCode();
        ws.event(UpdatePhoneNumberReSendPassCodeSuccessEvent.class);
        // A resend repeats the same pass code rather than making a new one, so the second text
        // equals the first.
        assertEquals(sent.get(0).text, ws.server.outbox().get(1).text);

        ws.device.confirmPhoneNumber(device.passCode);
        ws.event(UpdatePhoneNumberConfirmedSuccessEvent.class);
        assertTrue(device.phoneConfirmed);
    }

    @Test
    public void aNumberOfAnotherAccountConflictsAndAWrongCountryIsABadRequest() {
        ws.confirmPhone("ann@example.com", "+33612345678", "FRA");
        ws.signUp("bob@example.com", "secret");

        ws.device.updatePhoneNumber("+33612345678", "FRA");
        assertEquals(ClientFailure.Type.CONFLICT, ws.event(UpdatePhoneNumberFailedEvent.class).getFailure().getType());
        // Clears the recorded events so the next lookup finds the second failure, not the
        // conflict.
        ws.events.clear();
        ws.device.updatePhoneNumber("+33612345679", "USA");
        assertEquals(ClientFailure.Type.BAD_REQUEST, ws.event(UpdatePhoneNumberFailedEvent.class).getFailure().getType());
        // Neither failed request sent a text; the one text in the outbox is from ann's
        // confirmation.
        assertEquals(1, ws.server.outbox().size());
    }

    @Test
    public void gcmIdPrimaryAndBatteryReachTheDevice() {
        ws.device.notifyGcmId("gcm-1");
        ws.event(NotifyGcmIdSuccessEvent.class);
        assertEquals("gcm-1", device.gcmId);

        // setAsPrimary both posts an event and reports to the callback, so the test waits on each.
        WsRule.Result<Response> primary = new WsRule.Result<>();
        ws.device.setAsPrimary(primary);
        ws.event(SetAsPrimarySuccessEvent.class);
        assertNull(ws.await(primary).error);
        assertTrue(device.primary);

        WsRule.Result<Response> battery = new WsRule.Result<>();
        ws.device.updateDeviceBatteryStatus(57, battery);
        assertNull(ws.await(battery).error);
        assertEquals(57, device.battery);
    }
}
