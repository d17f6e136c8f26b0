/*
 * Holds one page of contact sync rows, a lastUpdated string and a flag marking the final page.
 */
package mobi.mellaria.hmp.ws.contact.payloads;

import java.util.List;

import mobi.mellaria.hmp.model.contact.ContactSync;

public class ContactSyncPayload {
    public String lastUpdated = null;
    public List<ContactSync> rows = null;
    public boolean isLastPage = false;
}
