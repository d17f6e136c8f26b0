/*
 * Checks SmsSyncUtils.cursorToSms on rows inserted into the SMS content provider that Robolectric
 * sets up. The rows are read back with the backup's column list and newest-first order. It shows
 * which rows become null (no address, draft), how each device type and status maps onto Sms.Type
 * and Sms.Status, and that the user and device ids are copied from SharedPrefs.
 */
package mobi.mellaria.hmp.sync.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertFalse;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.Telephony;

import com.android.providers.telephony.SmsProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.utils.SharedPrefs;

@RunWith(RobolectricTestRunner.class)
public class SmsSyncUtilsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * The new row's id is the last segment of the returned URI, and the test later compares it
     * with the message's nativeId.
     */
    private long insert(int type, String address, long date, int read, int status) {
        ContentValues values = new ContentValues();
        values.put(Telephony.Sms.TYPE, type);
        values.put(Telephony.Sms.ADDRESS, address);
        // Putting the date in the body makes every text distinct and traceable to its row.
        values.put(Telephony.Sms.BODY, "text " + date);
        values.put(Telephony.Sms.DATE, date);
        values.put(Telephony.Sms.READ, read);
        values.put(Telephony.Sms.STATUS, status);
        Uri row = context.getContentResolver().insert(Telephony.Sms.CONTENT_URI, values);
        return Long.parseLong(row.getLastPathSegment());
    }

    /** The device's messages as the SMS backup reads them, newest first, each through cursorToSms. */
    private List<Sms> readDeviceSms() {
        ContentResolver resolver = context.getContentResolver();
        String[] projection = { "type", "_id", "body", "address", "read", "date", "status" };
        List<Sms> messages = new ArrayList<>();
        // Sorting by "date DESC" puts the 6000 row at index 0 and the 1000 row at index 5, which
        // the index-based assertions rely on.
        try (Cursor cursor = resolver.query(Uri.parse("content://sms/"), projection, null, null, "date DESC")) {
            while (cursor.moveToNext()) messages.add(SmsSyncUtils.cursorToSms(context, cursor));
        }
        return messages;
    }

    @Test
    public void deviceRowsBecomeMessagesWithTheirDirectionAndStatus() {
        Robolectric.setupContentProvider(SmsProvider.class, "sms");
        // cursorToSms copies these two prefs into every message.
        SharedPrefs.editString(context, "user_id", "u1");
        SharedPrefs.editString(context, "device_id", "d1");
        long received = insert(Telephony.Sms.MESSAGE_TYPE_INBOX, "+15550100001", 1000, 1, Telephony.Sms.STATUS_NONE);
        insert(Telephony.Sms.MESSAGE_TYPE_SENT, "+15550100002", 2000, 1, Telephony.Sms.STATUS_COMPLETE);
        insert(Telephony.Sms.MESSAGE_TYPE_SENT, "+15550100002", 3000, 1, Telephony.Sms.STATUS_FAILED);
        insert(Telephony.Sms.MESSAGE_TYPE_QUEUED, "+15550100003", 4000, 1, Telephony.Sms.STATUS_NONE);
        insert(Telephony.Sms.MESSAGE_TYPE_DRAFT, "+15550100004", 5000, 1, Telephony.Sms.STATUS_NONE);
        // A row with a null address is expected to come back as null, not as a message.
        insert(Telephony.Sms.MESSAGE_TYPE_INBOX, null, 6000, 0, Telephony.Sms.STATUS_NONE);

        List<Sms> messages = readDeviceSms();
        assertEquals(6, messages.size());
        assertNull(messages.get(0));    // no address
        assertNull(messages.get(1));    // draft
        // The queued row (4000) maps to PENDING, the failed sent row (3000) maps to FAILED, and
        // the completed sent row (2000) maps to SENT and OUTGOING.
        assertEquals(Sms.Status.PENDING, messages.get(2).status);
        assertEquals(Sms.Status.FAILED, messages.get(3).status);
        assertEquals(Sms.Status.SENT, messages.get(4).status);
        assertEquals(Sms.Type.OUTGOING, messages.get(4).type);

        Sms incoming = messages.get(5);
        assertEquals(Sms.Type.INCOMING, incoming.type);
        assertEquals(Sms.Status.RECEIVED, incoming.status);
        // nativeId is the device row id as a string, and read=1 becomes isRead true.
        assertEquals(String.valueOf(received), incoming.nativeId);
        assertEquals("+15550100001", incoming.phoneNumber);
        assertEquals("text 1000", incoming.text);
        assertEquals(1000, incoming.created);
        assertTrue(incoming.isRead);
        // Each message gets its own id, separate from the device row id.
        assertFalse(messages.get(4).id.equals(incoming.id));
        assertEquals("u1", incoming.userId);
        assertEquals("d1", incoming.deviceId);
    }
}
