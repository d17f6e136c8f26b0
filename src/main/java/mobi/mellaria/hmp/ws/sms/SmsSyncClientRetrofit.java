/*
 * Builds an SmsSyncPayload from the given rows and posts it for the stored user id. Unlike the
 * other clients, it neither logs in first nor wraps the callback in CommonCallback, so the
 * caller's callback gets Retrofit's answer directly.
 */
package mobi.mellaria.hmp.ws.sms;

import android.content.Context;

import java.util.List;

import mobi.mellaria.hmp.model.sms.SmsSync;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.sms.payloads.SmsSyncPayload;

import retrofit.Callback;
import retrofit.RestAdapter;

public class SmsSyncClientRetrofit implements SmsSyncClient {

	private Context				context	= null;
	private SmsSyncContract	client	= null;

	public SmsSyncClientRetrofit(Context context, RestAdapter restAdapter) {
		this.context = context;
		this.client = restAdapter.create(SmsSyncContract.class);
	}

	@Override
	public void syncFull(List<SmsSync> syncRows, Callback<SmsSyncPayload> callback) {
		// The user id is read on every call, so a change of account takes effect at the next sync.
		String userId = SharedPrefs.getString(context, "user_id");

		SmsSyncPayload payload = new SmsSyncPayload();
		payload.rows = syncRows;

		client.syncFull(userId, payload, callback);
	}

	@Override
	public void syncDeltas(List<SmsSync> syncRows, Callback<SmsSyncPayload> callback) {
		String userId = SharedPrefs.getString(context, "user_id");

		SmsSyncPayload payload = new SmsSyncPayload();
		// Only the delta upload sends the stored last-updated value; syncFull leaves lastUpdated
		// unset.
		payload.lastUpdated = SharedPrefs.getString(context, "sms_sync_last_updated");
		Logs.debug("[SYNC][SMS][DELTAS] lastUpdated(" + payload.lastUpdated + ")");
		payload.rows = syncRows;
		client.syncDeltas(userId, payload, callback);
	}

}
