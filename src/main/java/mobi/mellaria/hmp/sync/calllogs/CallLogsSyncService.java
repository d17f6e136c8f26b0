package mobi.mellaria.hmp.sync.calllogs;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Define a Service that returns an IBinder for the sync adapter class.
 */
public class CallLogsSyncService extends Service {
	
	private static final Object sSyncAdapterLock = new Object();
	private static CallLogsSyncAdapter sSyncAdapter = null;
	
	@Override
	public void onCreate() {
		// One adapter is shared by every bind in the process. The lock stops two adapters being
		// built. onBind depends on onCreate having run first.
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null) {
				sSyncAdapter = new CallLogsSyncAdapter(getApplicationContext(), true);
			}
		}
	}
	/**
	 * Return an object that allows the system to invoke the sync adapter.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
