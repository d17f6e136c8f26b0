package mobi.mellaria.hmp.utils;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

public class ActivityUtils {
	private static final String TAG = "[ActivityUtils]";

	/**
	 * Starts the given activity and finishes the current one. Does not set
	 * custom intent flags.
	 * 
	 * @param currentActivity
	 *            The current activity in the foreground.
	 * @param intent
	 *            The intent of the new activity to switch to.
	 */
	public static void replaceActivity(Activity currentActivity,
			Intent intent) {
		// Start comes before finish so the new activity is launched while the current one is still
		// alive to start it.
		Log.d(TAG, "[replaceActivity]");
		currentActivity.startActivity(intent);
		currentActivity.finish();
	}

}
