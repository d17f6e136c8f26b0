/*
 * Exercises the initial backup chain: InitialBackupService starts the SMS, call log and contacts
 * backups and then the contact merge, each copying device rows into the local database and queuing
 * sync rows for them. The first test starts it through a full sync and checks every table and flag
 * it leaves. The second runs the three backups after a stop was asked for, checks that they chain
 * into nothing, and then checks that a fresh start runs the whole chain again.
 */
package mobi.mellaria.hmp.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.provider.CallLog;
import android.provider.Telephony;

import java.util.Arrays;
import java.util.List;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepositoryDB;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.repositories.db.CallLogSyncDB;
import mobi.mellaria.hmp.repositories.db.CallLogsDB;
import mobi.mellaria.hmp.repositories.db.SmsDB;
import mobi.mellaria.hmp.repositories.db.SmsSyncDB;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.IntentServiceController;

/** The initial backups copy the device's contacts, SMS and calls and queue them for sync. */
@RunWith(RobolectricTestRunner.class)
public class InitialBackupServiceTest {

    @Rule
    public JobsRule app = new JobsRule();

    @Test
    public void aFullSyncBacksUpTheDeviceFirst() {
        // An international number with spaces, which the backup strips.
        app.deviceContact(1, "Bob", "+33 6 98 76 54 32");
        // A national number with no country code.
        app.deviceContact(2, "Carl", "06 11 11 11 11");
        app.deviceSms("+33698765432", "Hi", Telephony.Sms.MESSAGE_TYPE_INBOX);
        app.deviceSms("+33611111111", "Hello", Telephony.Sms.MESSAGE_TYPE_SENT);
        app.deviceCall("+33698765432", CallLog.Calls.OUTGOING_TYPE);

        // As the pass code screen does once registered.
        SyncUtils.fullSyncAllNow(app.context);
        // A full sync runs the backup chain first, in this order, ending with the merge.
        assertEquals(Arrays.asList("InitialBackupService", "SmsInitialBackupService", "CallLogsInitialBackupService",
                "ContactsInitialBackupService", "ContactsMergeService"), app.runServices());

        assertTrue(SyncUtils.isInitialBackupDone(app.context));
        assertTrue(SharedPrefs.getBoolean(app.context, "contacts_merge_initial_done"));
        Contact bob = new ContactRepositoryDB(app.context).getByNativeId("1");
        assertEquals("Bob", bob.fullName);
        assertEquals("+33698765432", bob.phones.get(0).strictPhoneNumber);
        // A number without its country waits for the strictify job.
        assertEquals("", new ContactRepositoryDB(app.context).getByNativeId("2").phones.get(0).strictPhoneNumber);
        assertEquals(ContactSync.Action.CREATE, new ContactSyncRepositoryDB(app.context).get(bob.id).action);
        // One CREATE sync row per device contact.
        assertEquals(2, new ContactSyncRepositoryDB(app.context).getAll().size());

        assertEquals(2, SmsDB.getInstance(app.context).getAll().size());
        assertEquals(2, SmsSyncDB.getInstance(app.context).getAll().size());
        // An inbox message becomes INCOMING; native id 1 is the first SMS written.
        assertEquals(Sms.Type.INCOMING, SmsDB.getInstance(app.context).getFromNativeId("1").type);
        // The highest device SMS id seen is kept, here 2 for the second message.
        assertEquals(2, SharedPrefs.getInt(app.context, "sms_last_created_id"));
        assertEquals("+33698765432", CallLogsDB.getInstance(app.context).getAll().get(0).phoneNumber);
        assertEquals(1, CallLogSyncDB.getInstance(app.context).getAll().size());

        // The whole chain asks for a single contacts sync.
        assertEquals(1, app.syncsAsked(SyncUtils.AUTHORITY_CONTACTS));
    }

    @Test
    public void aStoppedBackupIsMadeAgainAtTheNextStart() {
        app.deviceContact(1, "Bob", "+33698765432");
        // Each controller creates its service directly, so it exists before the stop is asked for.
        List<IntentServiceController<?>> backups = Arrays.asList(Robolectric.buildIntentService(SmsInitialBackupService.class).create(),
                Robolectric.buildIntentService(CallLogsInitialBackupService.class).create(),
                Robolectric.buildIntentService(ContactsInitialBackupService.class).create());
        // Asked for while they read the device.
        InitialBackupService.stop(app.context);
        // Each service handles its intent only after the stop, then is destroyed.
        for (IntentServiceController<?> backup : backups) backup.handleIntent().destroy();
        // A stopped backup queues nothing, not even the merge.
        assertEquals(Arrays.asList(), app.runServices());

        InitialBackupService.start(app.context);
        assertEquals(Arrays.asList("InitialBackupService", "SmsInitialBackupService", "CallLogsInitialBackupService",
                "ContactsInitialBackupService", "ContactsMergeService"), app.runServices());
        // The restarted chain really backed up the device contact.
        assertEquals("Bob", new ContactRepositoryDB(app.context).getByNativeId("1").fullName);
    }
}
