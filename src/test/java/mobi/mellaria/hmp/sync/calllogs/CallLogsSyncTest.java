/*
 * Each test starts with a registered user, one outgoing device call and a finished initial backup,
 * so that call sits in the local call-log table with one sync row. sync() runs the adapter and
 * then waits on the isSyncDoing flag, because the upload finishes after the adapter returns. The
 * tests cover the full sync, deltas from a new device call, a call made while an upload is out,
 * writing a call back to the device, and rebuilding the table from the server on a non-primary
 * device.
 */
package mobi.mellaria.hmp.sync.calllogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.CallLog.Calls;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.model.calllog.CallLog;
import mobi.mellaria.hmp.repositories.db.CallLogSyncDB;
import mobi.mellaria.hmp.repositories.db.CallLogsDB;
import mobi.mellaria.hmp.services.InitialBackupService;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.utils.CallLogSyncUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.StandInServer;

/** The call-log sync (full, deltas, deltas-full) and a new device call queued for it. */
@RunWith(RobolectricTestRunner.class)
public class CallLogsSyncTest {

    @Rule
    public JobsRule app = new JobsRule();

    private StandInServer.User ana;

    @Before
    public void backedUp() {
        ana = app.register("ana@example.com", "+33612345678");
        app.deviceCall("+33698765432", Calls.OUTGOING_TYPE);
        InitialBackupService.start(app.context);
        app.runServices();
    }

    private void sync() {
        app.sync(new CallLogsSyncAdapter(app.context, true), new Bundle());
        // The flag clears only once the upload has finished, so later assertions see its result.
        app.await(() -> !CallLogSyncUtils.isSyncDoing(app.context));
    }

    @Test
    public void fullSyncSendsTheBackedUpCalls() {
        sync();
        assertTrue(SharedPrefs.getBoolean(app.context, "call_logs_sync_full_done"));
        assertEquals(1, ana.stores.get("calllogs").size());
        assertEquals(0, CallLogSyncDB.getInstance(app.context).getAll().size());
        // A successful sync records a last-updated stamp.
        assertFalse(SharedPrefs.getString(app.context, "call_logs_sync_last_updated").isEmpty());
    }

    @Test
    public void deltasSendTheDevicesNewCalls() {
        sync();
        // The core start registers the call-log observer, so the next device call is picked up.
        app.run(app.coreStart);
        app.deviceCall("+33611111111", Calls.MISSED_TYPE);
        // The observer copies the new call locally and queues it at once, asking one call-logs
        // sync.
        assertEquals(2, CallLogsDB.getInstance(app.context).getAll().size());
        assertEquals(1, CallLogSyncDB.getInstance(app.context).getAll().size());
        assertEquals(1, app.syncsAsked(SyncUtils.AUTHORITY_CALL_LOGS));
        sync();
        // The second sync sends only the new call, making two on the server.
        assertEquals(2, ana.stores.get("calllogs").size());
        assertEquals(0, CallLogSyncDB.getInstance(app.context).getAll().size());
    }

    @Test
    public void aCallMadeWhileTheUploadIsOutStaysQueued() {
        app.run(app.coreStart);
        // Two rounds: the first is the full sync, the second a deltas sync.
        for (String number : new String[]{"+33611111111", "+33622222222"}) {
            // The session is still valid, so the queue is read and sent at once (full, then deltas).
            app.sync(new CallLogsSyncAdapter(app.context, true), new Bundle());
            // The call lands after the sync started but before its upload finished.
            app.deviceCall(number, Calls.MISSED_TYPE);
            app.await(() -> !CallLogSyncUtils.isSyncDoing(app.context));
            // Only the call made during the upload is still queued; the rows already read were
            // removed.
            assertEquals(1, CallLogSyncDB.getInstance(app.context).getAll().size());
        }
        // The original call and the first round's new call are on the server; the second new call
        // waits for the next sync.
        assertEquals(2, ana.stores.get("calllogs").size());
    }

    @Test
    public void aCallWrittenToTheDeviceReadsBackWithItsTime() {
        CallLog call = CallLogsDB.getInstance(app.context).getAll().get(0);
        // Writes the backed-up call to the device log, then reads the newest row back by
        // descending _ID.
        CallLogSyncUtils.insertIntoNativeDatabase(app.context, call);
        try (Cursor cursor = app.context.getContentResolver().query(Calls.CONTENT_URI, null, null, null, Calls._ID + " DESC")) {
            assertTrue(cursor.moveToFirst());
            CallLog written = CallLogSyncUtils.cursorToCallLog(app.context, cursor);
            // A null result compares the time with null, so it passes only if the call had no time
            // either.
            assertEquals(call.dateTime, written == null ? null : written.dateTime);
        }
    }

    @Test
    public void deltasFullRebuildsAnotherDevicesCallsFromTheServer() {
        sync();
        // A non-primary device then has a deltas-full sync requested.
        SharedPrefs.editBoolean(app.context, "device_is_primary", false);
        CallLogSyncUtils.setSyncFullDeltasAsNeeded(app.context, true);
        sync();
        // The table is rebuilt from the server with the one call.
        app.await(() -> CallLogsDB.getInstance(app.context).getAll().size() == 1);
        CallLog call = CallLogsDB.getInstance(app.context).getAll().get(0);
        assertEquals("+33698765432", call.phoneNumber);
        // Rebuilt rows use the call's time as their native id.
        assertEquals(call.dateTime, call.nativeId);
        // The request flag is cleared once the rebuild is done.
        assertFalse(SharedPrefs.getBoolean(app.context, "call_logs_sync_deltas_full_needed"));
    }
}
