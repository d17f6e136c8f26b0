package mobi.mellaria.hmp.ws.contact;

import mobi.mellaria.hmp.model.contact.HmpContact;
import mobi.mellaria.hmp.model.sync.SyncPayload;

import retrofit.Callback;

public interface HmpContactSyncClient {

  /**
   * The timestamp travels as a decimal string in the URL path.
   */
  public void syncDeltas(long timestamp, Callback<SyncPayload<HmpContact>> callback);

}
