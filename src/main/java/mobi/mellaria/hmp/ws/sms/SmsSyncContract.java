/*
 * Retrofit interface for the two SMS sync posts. Each sends an SmsSyncPayload for one user and
 * receives another SmsSyncPayload through an asynchronous Callback.
 */
package mobi.mellaria.hmp.ws.sms;

import mobi.mellaria.hmp.ws.sms.payloads.SmsSyncPayload;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface SmsSyncContract {

	@POST("/users/{userId}/sms/sync/full")
	void syncFull(@Path("userId") String userId, @Body SmsSyncPayload payload, Callback<SmsSyncPayload> callback);

	/**
	 * Same path variable, body and callback types as syncFull; only the path differs.
	 */
	@POST("/users/{userId}/sms/sync/deltas")
	void syncDeltas(@Path("userId") String userId, @Body SmsSyncPayload payload, Callback<SmsSyncPayload> callback);
}
