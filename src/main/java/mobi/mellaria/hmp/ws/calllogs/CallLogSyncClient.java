package mobi.mellaria.hmp.ws.calllogs;

import java.util.List;

import mobi.mellaria.hmp.model.calllog.CallLogSync;
import mobi.mellaria.hmp.ws.calllogs.payloads.CallLogSyncPayload;

import retrofit.Callback;

/**
 * Both calls are asynchronous; results and errors arrive only through the callback.
 */
public interface CallLogSyncClient {

	public void syncFull(List<CallLogSync> syncRows, Callback<CallLogSyncPayload> callback);
	public void syncDeltas(List<CallLogSync> syncRows, Callback<CallLogSyncPayload> callback);
}
