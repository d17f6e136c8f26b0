package mobi.mellaria.hmp.ws.contact;

import mobi.mellaria.hmp.ws.contact.payloads.ContactSyncPayload;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;

public interface ContactSyncContract {

	/**
	 * POST sends one full batch; isLastPage in the body marks the end.
	 */
	@POST("/users/{userId}/contacts/sync/full")
	void syncFull(@Path("userId") String userId, @Body ContactSyncPayload payload, Callback<ContactSyncPayload> callback);

	/**
	 * PUT to a numbered page resource, so resending a page targets the same URL.
	 */
	@PUT("/users/{userId}/contacts/sync/full/pages/{pageNumber}")
	void syncFullPage(@Path("userId") String userId, @Path("pageNumber") int pageNumber, @Body ContactSyncPayload payload, Callback<ContactSyncPayload> callback);

	@POST("/users/{userId}/contacts/sync/deltas")
	void syncDeltas(@Path("userId") String userId, @Body ContactSyncPayload payload, Callback<ContactSyncPayload> callback);
}
