/*
 * Creates one shared MessagesSyncAdapter under a lock on the first onCreate, and returns that
 * adapter's sync binder to anything that binds to the service.
 */
package mobi.mellaria.hmp.sync.messages;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class MessagesSyncService extends Service {
	
	private static MessagesSyncAdapter sSyncAdapter = null;
	private static final Object sSyncAdapterLock = new Object();

	@Override
	public void onCreate() {
		synchronized (sSyncAdapterLock) {
			if (sSyncAdapter == null) {
				sSyncAdapter = new MessagesSyncAdapter(getApplicationContext(), true);
			}
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return sSyncAdapter.getSyncAdapterBinder();
	}
}
