/*
 * Checks the database helper as a whole. A new database has eleven app tables, and onRemoveAccount
 * empties them but keeps them all. A database written by hand in an older schema is upgraded when
 * first opened through the helper, keeping its existing rows and adding the missing columns. The
 * upgrade test depends on the helper opening the same file name that TestDatabase.NAME gives.
 */
package mobi.mellaria.hmp.repositories.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepositoryDB;

@RunWith(RobolectricTestRunner.class)
public class SQLLiteDBTest {

    /**
     * Counts only the app's tables, leaving out names starting with android or sqlite, which the
     * platform and SQLite create themselves.
     */
    private static long tables(SQLiteDatabase db) {
        return DatabaseUtils.longForQuery(db, "SELECT COUNT(*) FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'android%' AND name NOT LIKE 'sqlite%'", null);
    }

    /**
     * Builds a contact that is not yet stored. A null mellariaUserId puts it outside the member
     * lists.
     */
    private static Contact contact(String id, String name, String mellariaUserId) {
        Contact contact = new Contact();
        contact.id = id;
        contact.fullName = name;
        contact.mellariaUserId = mellariaUserId;
        return contact;
    }

    @Test
    public void createsEveryTableAndEmptiesThemWhenTheAccountIsRemoved() {
        Context context = TestDatabase.fresh();
        SQLLiteDB helper = SQLLiteDB.getInstance(context);
        assertEquals(11, tables(helper.getDatabase()));
        ContactRepository contacts = new ContactRepositoryDB(context);
        contacts.insert(contact("c1", "Zoe", null));

        // onRemoveAccount empties the data but leaves all eleven tables, so repositories made
        // before the call still work afterwards.
        helper.onRemoveAccount(helper.getDatabase());
        assertEquals(11, tables(helper.getDatabase()));
        assertTrue(contacts.getAll().isEmpty());
    }

    @Test
    public void upgradeAddsTheNewColumnsAndKeepsTheRows() {
        Context context = TestDatabase.fresh();
        // The file is created under the helper's name in an older shape, so opening it through the
        // helper runs the upgrade.
        SQLiteDatabase old = context.openOrCreateDatabase(TestDatabase.NAME, Context.MODE_PRIVATE, null);
        // Each replace takes effect only if that exact fragment is in the create query. If the
        // query changes, the full table is created and the upgrade goes unchecked.
        old.execSQL(ContactDB.getCreateQuery().replace(",mellariaUserId TEXT", ""));
        old.execSQL(SmsDB.getCreateQuery().replace("isInternal INT,", ""));
        ContentValues row = new ContentValues();
        row.put("id", "c0");
        row.put("fullName", "Old");
        old.insert("contacts", null, row);
        // Version 15 is what marks the file as old. Closing it frees the file before the helper
        // opens it.
        old.setVersion(15);
        old.close();

        // The first repository call opens the database through the helper, which upgrades it.
        ContactRepository contacts = new ContactRepositoryDB(context);
        contacts.insert(contact("c1", "Zoe", "u1"));
        // The old row c0 survives the upgrade with no user id, so it is in the non-member list,
        // while c1 with u1 is in the member list.
        assertEquals("c1", contacts.getAllMellaRia().get(0).id);
        assertEquals("c0", contacts.getAllExceptMellaRia().get(0).id);

        SmsRepository smses = new SmsRepositoryDB(context);
        Sms sms = new Sms();
        sms.id = "s1";
        sms.isInternal = true;
        sms.type = Sms.Type.INCOMING;
        sms.status = Sms.Status.RECEIVED;
        smses.insert(sms);
        // The message was stored with isRead left false, so it counts as one unread internal
        // message in the new isInternal column.
        assertEquals(1, smses.getUnreadInternalCount());
        assertTrue(smses.get("s1").isInternal);
    }
}
