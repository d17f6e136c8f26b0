package mobi.mellaria.hmp.ws.contact;

import mobi.mellaria.hmp.model.contact.HmpContact;
import mobi.mellaria.hmp.model.sync.SyncPayload;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

public interface HmpContactSyncContract {

  /**
   * GET with no body; userId and time are both path segments, with time sent as a string.
   */
  @GET("/users/{userId}/hmp/contacts/sync/deltas/{time}")
  void syncDeltas(@Path("userId") String userId, @Path("time") String time,
                  Callback<SyncPayload<HmpContact>> callback);
}
