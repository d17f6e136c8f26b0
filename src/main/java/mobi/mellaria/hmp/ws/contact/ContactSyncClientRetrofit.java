package mobi.mellaria.hmp.ws.contact;

import android.content.Context;

import java.util.List;

import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.contact.payloads.ContactSyncPayload;

import retrofit.Callback;
import retrofit.RestAdapter;

public class ContactSyncClientRetrofit implements ContactSyncClient {

	private Context						context	= null;
	private ContactSyncContract	client	= null;

	public ContactSyncClientRetrofit(Context context, RestAdapter restAdapter) {
		this.context = context;
		this.client = restAdapter.create(ContactSyncContract.class);
	}

	@Override
	public void syncFull(List<ContactSync> syncRows, boolean isLastPage, Callback<ContactSyncPayload> callback) {
		// The user id is re-read from preferences on each call rather than cached at construction.
		String userId = SharedPrefs.getString(context, "user_id");

		ContactSyncPayload payload = new ContactSyncPayload();
		payload.rows = syncRows;
		payload.isLastPage = isLastPage;

		// The unpaged full sync uses POST; the numbered-page variant below uses PUT with the page
		// number in the path.
		client.syncFull(userId, payload, callback);
	}

	@Override
	public void syncFullPage(int pageNumber, List<ContactSync> syncRows, boolean isLastPage,
			Callback<ContactSyncPayload> callback) {
		String userId = SharedPrefs.getString(context, "user_id");

		ContactSyncPayload payload = new ContactSyncPayload();
		payload.rows = syncRows;
		payload.isLastPage = isLastPage;

		// pageNumber is not in the body; the server gets it only from the URL.
		client.syncFullPage(userId, pageNumber, payload, callback);
	}

	@Override
	public void syncDeltas(List<ContactSync> syncRows, Callback<ContactSyncPayload> callback) {
		String userId = SharedPrefs.getString(context, "user_id");

		ContactSyncPayload payload = new ContactSyncPayload();
		// Only deltas carry lastUpdated; full and page syncs leave it unset.
		payload.lastUpdated = SharedPrefs.getString(context, "contacts_sync_last_updated");
		Logs.info("[SYNC][CONTACT][DELTAS] lastUpdated(" + payload.lastUpdated + ")");
		payload.rows = syncRows;
		client.syncDeltas(userId, payload, callback);
	}
}
