/*
 * Tells whether the user is excluded from Mixpanel tracking; it always answers false and never
 * reads the context.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;

public class MixpanelUtils {
	
	private static final String TAG = "[MixpanelUtils]";
	
	public static boolean ignoreUserForMixpanel(Context context) {

		return false;
	}
}
