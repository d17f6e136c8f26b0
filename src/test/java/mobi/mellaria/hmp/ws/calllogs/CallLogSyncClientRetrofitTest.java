/*
 * Checks the call-log sync client against the test server that WsRule provides. A full upload of
 * one created call log returns no rows, and the lastUpdated cursor it returns, once stored, makes
 * a delta sync return nothing new. Clearing the cursor makes a delta sync return every row,
 * including the uploaded one with its status and number. The stored preference is the only state
 * that separates the two delta calls.
 */
package mobi.mellaria.hmp.ws.calllogs;

import static org.junit.Assert.assertEquals;

import java.util.Collections;
import java.util.List;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.model.calllog.CallLogSync;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.calllogs.payloads.CallLogSyncPayload;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CallLogSyncClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    /**
     * Sends no local changes, so the rows returned are only what the server holds after the stored
     * cursor.
     */
    private CallLogSyncPayload deltas() {
        WsRule.Result<CallLogSyncPayload> result = new WsRule.Result<>();
        ws.callLogSync.syncDeltas(Collections.<CallLogSync>emptyList(), result);
        return ws.await(result).value;
    }

    @Test
    public void theFullUploadIsKeptAndTheStoredCursorLimitsTheDeltas() {
        ws.signUp("ann@example.com", "secret");
        CallLogSync row = new CallLogSync();
        row.action = CallLogSync.Action.CREATE;
        row.callLogId = "l1";
        row.callLog = new CallLog();
        row.callLog.id = "l1";
        row.callLog.phoneNumber = "+33611111111";
        row.callLog.type = CallLog.Type.INCOMING;
        row.callLog.status = CallLog.Status.MISSED;
        WsRule.Result<CallLogSyncPayload> full = new WsRule.Result<>();
        ws.callLogSync.syncFull(Collections.singletonList(row), full);
        // The server returns no rows for a full upload, even though the uploaded row is kept on
        // the server.
        assertEquals(0, ws.await(full).value.rows.size());

        // Storing the cursor from the full upload means the next delta asks only for changes newer
        // than that upload.
        SharedPrefs.editString(ws.context, "call_logs_sync_last_updated", full.value.lastUpdated);
        assertEquals(0, deltas().rows.size());
        // With the cursor cleared, the delta starts from the beginning and returns everything
        // stored.
        SharedPrefs.editString(ws.context, "call_logs_sync_last_updated", "");
        List<CallLogSync> all = deltas().rows;
        assertEquals(1, all.size());
        assertEquals(CallLog.Status.MISSED, all.get(0).callLog.status);
        assertEquals("+33611111111", all.get(0).callLog.phoneNumber);
    }
}
