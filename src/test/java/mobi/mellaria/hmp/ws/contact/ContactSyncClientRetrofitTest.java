/*
 * Exercises the contact sync client against the test server. Rows built by row() are uploaded
 * through a full sync, a full page or a delta sync, and each returned payload is checked. What a
 * delta sync gets back depends on the cursor saved under contacts_sync_last_updated, which the
 * tests set by hand between calls. A blank cursor brings back the whole store.
 */
package mobi.mellaria.hmp.ws.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;
import java.util.Collections;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.contact.payloads.ContactSyncPayload;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContactSyncClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    /**
     * Builds a row whose contact has the given id, the name "Contact " plus the id (so "Contact
     * c2" for c2) and one phone. It is static and package-visible because
     * HmpContactSyncClientRetrofitTest reuses it.
     */
    static ContactSync row(ContactSync.Action action, String id, String phoneNumber) {
        ContactSync row = new ContactSync();
        row.action = action;
        row.contactId = id;
        row.contact = new Contact();
        row.contact.id = id;
        row.contact.fullName = "Contact " + id;
        ContactPhone phone = new ContactPhone();
        phone.phoneNumber = phoneNumber;
        row.contact.phones.add(phone);
        return row;
    }

    /**
     * Runs one delta sync of the given rows and waits for it; with no rows it only downloads.
     */
    private ContactSyncPayload deltas(ContactSync... rows) {
        WsRule.Result<ContactSyncPayload> result = new WsRule.Result<>();
        ws.contactSync.syncDeltas(Arrays.asList(rows), result);
        return ws.await(result).value;
    }

    @Test
    public void fullPagesAndDeltasKeepTheStoreAndTheCursorSendsOnlyWhatIsNew() {
        ws.signUp("ann@example.com", "secret");
        WsRule.Result<ContactSyncPayload> full = new WsRule.Result<>();
        ws.contactSync.syncFull(Collections.singletonList(row(ContactSync.Action.CREATE, "c1", "0611111111")), false, full);
        assertEquals(0, ws.await(full).value.rows.size());
        WsRule.Result<ContactSyncPayload> page = new WsRule.Result<>();
        ws.contactSync.syncFullPage(1, Collections.singletonList(row(ContactSync.Action.CREATE, "c2", "0622222222")), true, page);
        assertEquals(0, ws.await(page).value.rows.size());
        // Saves the last page's cursor, so the delete below comes back with no rows of its own.
        SharedPrefs.editString(ws.context, "contacts_sync_last_updated", page.value.lastUpdated);

        ContactSync delete = new ContactSync();
        delete.action = ContactSync.Action.DELETE;
        delete.contactId = "c1";
        assertEquals(0, deltas(delete).rows.size());

        // A deltas sync without a cursor (after a local wipe) gets the whole store back.
        SharedPrefs.editString(ws.context, "contacts_sync_last_updated", "");
        // Both rows return in this order: c2 as created, then c1 as its delete.
        ContactSyncPayload all = deltas();
        assertEquals(2, all.rows.size());
        assertEquals("c2", all.rows.get(0).contactId);
        assertEquals("Contact c2", all.rows.get(0).contact.fullName);
        assertEquals(ContactSync.Action.DELETE, all.rows.get(1).action);
        assertEquals("c1", all.rows.get(1).contactId);
    }

    @Test
    public void aContactWithAMembersNumberComesBackLinkedToTheMember() {
        ws.signUp("bob@example.com", "secret");
        ws.confirmPhone("bob@example.com", "+33612345678", "FRA");
        String bob = ws.server.user("bob@example.com").id;
        ws.signUp("ann@example.com", "secret");
        // Sets the cursor first, so the answer below holds only what the uploads cause.
        SharedPrefs.editString(ws.context, "contacts_sync_last_updated", deltas().lastUpdated);

        ContactSyncPayload payload = deltas(row(ContactSync.Action.CREATE, "c1", "06 12 34 56 78"),
                row(ContactSync.Action.CREATE, "c2", "0622222222"));
        // Only c1 comes back, as an UPDATE linked to bob, because 06 12 34 56 78 matches his
        // +33612345678. c2 matches no member and stays unlinked on the server.
        assertEquals(1, payload.rows.size());
        assertEquals(ContactSync.Action.UPDATE, payload.rows.get(0).action);
        assertEquals(bob, payload.rows.get(0).contact.mellariaUserId);
        assertEquals("c1", payload.rows.get(0).contact.id);
        assertNull(ws.server.user("ann@example.com").stores.get("contacts").get("c2").object.get("mellariaUserId"));
    }
}
