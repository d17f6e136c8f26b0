package mobi.mellaria.hmp.sync.hmpnetwork;

import android.accounts.Account;
import android.content.ContentProviderClient;
import android.content.Context;
import android.content.SyncResult;
import android.os.Bundle;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.base.BaseSyncAdapter;
import mobi.mellaria.hmp.model.contact.repositories.HmpContactRepository;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.v2.HmpNetworkSync;
import mobi.mellaria.hmp.sync.v2.SyncTypeV2;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.ws.contact.HmpContactSyncClient;
import mobi.mellaria.hmp.ws.user.UserClient;

/**
 * Runs HmpNetworkSync with the SyncTypeV2 that SyncUtils.runHmpNetworkSync put in the request
 * (DELTA when there is none).
 */
public class HmpNetworkSyncAdapter extends BaseSyncAdapter {

	private static final String TAG = "[SYNC][HMPNETWORK][ADAPTER]";
	@Inject protected HmpContactRepository hmpContactRepository;
	@Inject protected HmpContactSyncClient hmpContactSyncClient;
	@Inject protected UserClient userClient;

	public HmpNetworkSyncAdapter(Context context, boolean autoInitialize) {
		super(context, autoInitialize);
	}

	public HmpNetworkSyncAdapter(Context context, boolean autoInitialize, boolean allowParallelSyncs) {
		super(context, autoInitialize, allowParallelSyncs);
	}

	@Override
	public void onPerformSync(Account account, Bundle extras, String authority,
			ContentProviderClient provider, SyncResult syncResult) {
		try {
			String syncType = extras.getString(SyncUtils.EXTRA_SYNC_TYPE_V2);
			SyncTypeV2 syncTypeV2 = syncType == null ? SyncTypeV2.DELTA : SyncTypeV2.valueOf(syncType);
			Logs.info(TAG, "[onPerformSync] " + syncTypeV2);
			new HmpNetworkSync(getContext(), hmpContactRepository, hmpContactSyncClient, userClient).sync(syncTypeV2);
		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
	}
}
