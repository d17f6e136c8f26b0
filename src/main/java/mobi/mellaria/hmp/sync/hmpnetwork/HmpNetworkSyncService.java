package mobi.mellaria.hmp.sync.hmpnetwork;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmpNetworkSyncService extends Service {

	private static final Object sSyncAdapterLock = new Object();
	private static HmpNetworkSyncAdapter sSyncAdapter = null;

	@Override
	public void onCreate() {
		// The static lock lets every service instance share one adapter, created once even if
		// onCreate runs concurrently.
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null) {
				sSyncAdapter = new HmpNetworkSyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
