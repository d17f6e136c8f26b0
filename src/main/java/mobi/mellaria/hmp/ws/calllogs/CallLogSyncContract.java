package mobi.mellaria.hmp.ws.calllogs;

import mobi.mellaria.hmp.ws.calllogs.payloads.CallLogSyncPayload;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;
import retrofit.http.Path;

public interface CallLogSyncContract {

	/**
	 * {userId} is filled from the userId argument; the payload goes as the request body.
	 */
	@POST("/users/{userId}/calllogs/sync/full")
	void syncFull(@Path("userId") String userId, @Body CallLogSyncPayload payload, Callback<CallLogSyncPayload> callback);

	/**
	 * Same body shape as full sync, but with lastUpdated set.
	 */
	@POST("/users/{userId}/calllogs/sync/deltas")
	void syncDeltas(@Path("userId") String userId, @Body CallLogSyncPayload payload, Callback<CallLogSyncPayload> callback);
}
