/*
 * Stand-in for the device's contacts provider (authority "com.android.contacts"). Its data rows are
 * kept flattened, each carrying its contact's columns (contact_id, lookup, display_name, starred)
 * beside its own (mimetype, data1, data2, data_version); ContactsContract.Data reads them with the
 * contact's has_phone_number, and PhoneLookup finds the contacts with a phone number equal to the
 * one asked for. There are no photos: opening one throws FileNotFoundException, as on a phone
 * for a contact without one.
 */
package com.android.providers.contacts;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import com.android.providers.InMemoryTableProvider;

public class ContactsProvider2 extends InMemoryTableProvider {

    private static final String[] LOOKUP_COLUMNS = { PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.LOOKUP_KEY, PhoneLookup.NUMBER };

    @Override
    protected String[] schema() {
        return new String[] {
                "CREATE TABLE data_rows (" + Data._ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                        + Data.CONTACT_ID + " INTEGER, " + Data.LOOKUP_KEY + " TEXT, " + Data.DISPLAY_NAME + " TEXT, "
                        + Data.STARRED + " INTEGER DEFAULT 0, " + Data.MIMETYPE + " TEXT, " + Data.DATA1 + " TEXT, "
                        + Data.DATA2 + " TEXT, " + Data.DATA_VERSION + " INTEGER DEFAULT 0)",
                // CAST gives the column INTEGER affinity, so it equals a selection argument of "1".
                "CREATE VIEW data AS SELECT d.*, CAST(EXISTS (SELECT 1 FROM data_rows p WHERE p." + Data.CONTACT_ID
                        + " = d." + Data.CONTACT_ID + " AND p." + Data.MIMETYPE + " = '" + Phone.CONTENT_ITEM_TYPE
                        + "') AS INTEGER) AS " + Data.HAS_PHONE_NUMBER + " FROM data_rows d"
        };
    }

    @Override
    protected String table(String path) {
        // Only the data path can be read or written here. Contacts and raw_contacts URIs, which
        // the phone's provider serves, throw IllegalArgumentException.
        if (!path.equals("data")) {
            throw new IllegalArgumentException("Unknown URI path: " + path);
        }
        return "data_rows";
    }

    @Override
    protected String view(String path) {
        table(path);
        return "data";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        if (!path(uri).equals("phone_lookup")) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        String number = uri.getLastPathSegment();
        String[] columns = projection == null ? LOOKUP_COLUMNS : projection;
        int[] indexes = new int[columns.length];
        for (int i = 0; i < columns.length; i++) {
            // Phone lookup answers only these four columns here. The phone's provider also gives
            // others, such as PhoneLookup.TYPE and PhoneLookup.LABEL, which throw in this stub.
            indexes[i] = Arrays.asList(LOOKUP_COLUMNS).indexOf(columns[i]);
            if (indexes[i] < 0) {
                throw new IllegalArgumentException("Unknown column: " + columns[i]);
            }
        }
        MatrixCursor result = new MatrixCursor(columns);
        Set<Long> found = new HashSet<>();
        try (Cursor phones = db.query("data_rows", new String[] { Data.CONTACT_ID, Data.DISPLAY_NAME, Data.LOOKUP_KEY, Data.DATA1 },
                Data.MIMETYPE + "=?", new String[] { Phone.CONTENT_ITEM_TYPE }, null, null, Data.CONTACT_ID)) {
            while (phones.moveToNext()) {
                if (!PhoneNumberUtils.compare(phones.getString(3), number) || !found.add(phones.getLong(0))) {
                    continue;
                }
                MatrixCursor.RowBuilder row = result.newRow();
                for (int index : indexes) {
                    row.add(phones.getString(index));
                }
            }
        }
        return result;
    }
}
