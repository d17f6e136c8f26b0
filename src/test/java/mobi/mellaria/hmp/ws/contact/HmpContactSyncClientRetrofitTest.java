/*
 * Checks the HMP contact sync. Once ann uploads a contact whose number is bob's confirmed one, a
 * sync since 0 lists that contact with the stars bob earned from his rated stay. A later delete of
 * the contact shows up in the deletes of the next sync. Each later sync asks from first.time + 1,
 * so the first answer's own update is not sent again.
 */
package mobi.mellaria.hmp.ws.contact;

import static org.junit.Assert.assertEquals;

import java.util.Collections;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.model.contact.HmpContact;
import mobi.mellaria.hmp.model.sync.SyncPayload;
import mobi.mellaria.hmp.ws.contact.payloads.ContactSyncPayload;
import mobi.mellaria.hmp.ws.hmp.events.HmpRateStaySuccessEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HmpContactSyncClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    /**
     * Fetches the HMP contact changes after since, which is compared with the payload's time, as
     * the test passes first.time + 1.
     */
    private SyncPayload<HmpContact> deltas(long since) {
        WsRule.Result<SyncPayload<HmpContact>> result = new WsRule.Result<>();
        ws.hmpContactSync.syncDeltas(since, result);
        return ws.await(result).value;
    }

    /**
     * Uploads one contact row through the ordinary contact sync and discards what it returns.
     */
    private void upload(ContactSync row) {
        WsRule.Result<ContactSyncPayload> result = new WsRule.Result<>();
        ws.contactSync.syncDeltas(Collections.singletonList(row), result);
        ws.await(result);
    }

    @Test
    public void membersAmongTheContactsComeWithTheirStarsAndGoWhenTheContactGoes() {
        ws.signUp("bob@example.com", "secret");
        ws.confirmPhone("bob@example.com", "+33612345678", "FRA");
        // bob rates a stay with 4 stars, which ann's synced contact must carry later.
        ws.hmp.rateStay("guest-1", 1000, 2000, 4);
        ws.event(HmpRateStaySuccessEvent.class);
        ws.signUp("ann@example.com", "secret");
        upload(ContactSyncClientRetrofitTest.row(ContactSync.Action.CREATE, "c1", "+33 6 12 34 56 78"));

        SyncPayload<HmpContact> first = deltas(0);
        assertEquals(1, first.updates.size());
        assertEquals("c1", first.updates.get(0).contactId);
        assertEquals(4, first.updates.get(0).stars);
        assertEquals(0, first.deletes.size());
        assertEquals(0, deltas(first.time + 1).updates.size());

        ContactSync delete = new ContactSync();
        delete.action = ContactSync.Action.DELETE;
        delete.contactId = "c1";
        upload(delete);
        SyncPayload<HmpContact> second = deltas(first.time + 1);
        assertEquals(Collections.singletonList("c1"), second.deletes);
        assertEquals(0, second.updates.size());
    }
}
