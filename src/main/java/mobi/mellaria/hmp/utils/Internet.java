/*
 * Counts the network as available whenever getActiveNetworkInfo returns an entry, without checking
 * that entry's connected state.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Internet {
	public static boolean isAvailable(Context ctx) { 
	   	ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
	   	NetworkInfo network_info = connMgr.getActiveNetworkInfo();    	   	
	   	boolean status = network_info != null; 
	   	
	   	return status;
	}
}
