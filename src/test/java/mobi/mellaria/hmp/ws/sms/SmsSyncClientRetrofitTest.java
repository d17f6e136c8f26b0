/*
 * Checks the SMS sync. A full upload is kept on the server, and the cursor stored under
 * sms_sync_last_updated decides what a delta sync returns. The full upload's cursor gives nothing
 * newer, and a blank cursor gives everything.
 */
package mobi.mellaria.hmp.ws.sms;

import static org.junit.Assert.assertEquals;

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

@RunWith(RobolectricTestRunner.class)
public class SmsSyncClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    private SmsSyncPayload deltas() {
        WsRule.Result<SmsSyncPayload> result = new WsRule.Result<>();
        ws.smsSync.syncDeltas(Collections.<SmsSync>emptyList(), result);
        return ws.await(result).value;
    }

    @Test
    public void theFullUploadIsKeptAndTheStoredCursorLimitsTheDeltas() {
        ws.signUp("ann@example.com", "secret");
        Sms sms = new Sms();
        sms.id = "s1";
        sms.text = "hello";
        sms.type = Sms.Type.INCOMING;
        sms.status = Sms.Status.RECEIVED;
        // row.sms is assigned after create, so the row carries this message whatever create
        // stored.
        SmsSync row = SmsSync.create(sms);
        row.sms = sms;
        WsRule.Result<SmsSyncPayload> full = new WsRule.Result<>();
        ws.smsSync.syncFull(Collections.singletonList(row), full);
        // A full upload gets no rows back; the uploaded row shows up only in a later sync.
        assertEquals(0, ws.await(full).value.rows.size());

        SharedPrefs.editString(ws.context, "sms_sync_last_updated", full.value.lastUpdated);
        assertEquals(0, deltas().rows.size());
        // A blank cursor counts as never synced, so the whole store comes back.
        SharedPrefs.editString(ws.context, "sms_sync_last_updated", "");
        List<SmsSync> all = deltas().rows;
        assertEquals(1, all.size());
        assertEquals("hello", all.get(0).sms.text);
        assertEquals(Sms.Status.RECEIVED, all.get(0).sms.status);
    }
}
