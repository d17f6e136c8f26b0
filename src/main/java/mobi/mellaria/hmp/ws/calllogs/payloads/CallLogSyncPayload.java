package mobi.mellaria.hmp.ws.calllogs.payloads;

import java.util.List;

import mobi.mellaria.hmp.model.calllog.CallLogSync;

public class CallLogSyncPayload {

	/**
	 * Null for full syncs; the client sets it only for delta syncs.
	 */
	public String lastUpdated = null;
	public List<CallLogSync> rows = null;
}
