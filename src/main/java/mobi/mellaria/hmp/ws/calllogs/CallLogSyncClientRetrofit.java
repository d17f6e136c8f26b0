package mobi.mellaria.hmp.ws.calllogs;

import android.content.Context;

import java.util.List;

import mobi.mellaria.hmp.model.calllog.CallLogSync;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.calllogs.payloads.CallLogSyncPayload;

import retrofit.Callback;
import retrofit.RestAdapter;

public class CallLogSyncClientRetrofit implements CallLogSyncClient {

	private Context						context	= null;
	private CallLogSyncContract	client	= null;

	public CallLogSyncClientRetrofit(Context context, RestAdapter restAdapter) {
		this.context = context;
		this.client = restAdapter.create(CallLogSyncContract.class);
	}

	@Override
	public void syncFull(List<CallLogSync> syncRows, Callback<CallLogSyncPayload> callback) {
		// The user id is read from preferences on every call, so a later login takes effect
		// without recreating this client.
		String userId = SharedPrefs.getString(context, "user_id");

		// A full sync leaves lastUpdated null; only the delta sync sends it.
		CallLogSyncPayload payload = new CallLogSyncPayload();
		payload.rows = syncRows;

		client.syncFull(userId, payload, callback);
	}

	@Override
	public void syncDeltas(List<CallLogSync> syncRows, Callback<CallLogSyncPayload> callback) {
		String userId = SharedPrefs.getString(context, "user_id");

		CallLogSyncPayload payload = new CallLogSyncPayload();
		// Deltas are measured from the stored last-sync value under "call_logs_sync_last_updated".
		payload.lastUpdated = SharedPrefs.getString(context, "call_logs_sync_last_updated");
		Logs.debug("[SYNC][CALL_LOGS][DELTAS] lastUpdated(" + payload.lastUpdated + ")");
		payload.rows = syncRows;
		client.syncDeltas(userId, payload, callback);
	}

}
