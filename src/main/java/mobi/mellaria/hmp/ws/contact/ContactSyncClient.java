package mobi.mellaria.hmp.ws.contact;

import java.util.List;

import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.ws.contact.payloads.ContactSyncPayload;

import retrofit.Callback;

public interface ContactSyncClient {

	/**
	 * isLastPage tells the server whether more full-sync data follows.
	 */
	public void syncFull(List<ContactSync> syncRows, boolean isLastPage, Callback<ContactSyncPayload> callback);
	/**
	 * pageNumber goes in the URL path; the rows travel in the body.
	 */
	public void syncFullPage(int pageNumber, List<ContactSync> syncRows, boolean isLastPage, Callback<ContactSyncPayload> callback);
	public void syncDeltas(List<ContactSync> syncRows, Callback<ContactSyncPayload> callback);
}
