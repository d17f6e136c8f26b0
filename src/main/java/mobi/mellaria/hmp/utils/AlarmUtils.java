package mobi.mellaria.hmp.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import mobi.mellaria.hmp.receivers.AlarmReceiver;

public class AlarmUtils {
	private final static String TAG = "[UTILS][ALARM]";

	public enum AlarmType {
		SEND_LOG_FILE, STOP_LOGGING, GUEST_HOTEL_AUTO_LOGOUT, START_CONTACT_MERGE_SERVICE, START_CONTACT_STRICTIFY_SERVICE, START_CONTACT_UPDATES_SERVICE
	}

	public static final String ALARM_TYPE = "alarm_type";

	/**
	 * For example, 5 minutes gives 300000 ms.
	 */
	public static long getMinutesInMilliseconds(long minutes) {
		return 60 * minutes * 1000;
	}

	/***
	 * Activates an alarm with specified alarm type and end time.
	 * 
	 * @param context
	 * @param alarmType
	 * @param timeEnd
	 */
	public static void activateAlarm(Context context, AlarmType alarmType,
			long timeEnd) {
		Logs.info(TAG, "[activateAlarm] Activating alarm with type ["
				+ alarmType.toString() + "] until timestamp [" + timeEnd
				+ "] (in ms).");

		// Create an intent object with the AlarmReceiver class
		Intent intent = new Intent(context, AlarmReceiver.class);

		// Add an extra data for intent
		intent.putExtra(ALARM_TYPE, alarmType.toString());

		// Wrap intent into PendingIntent which allows other
		// application to use intent.
		PendingIntent pIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), alarmType.ordinal(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// Get an instance of AlarmManager.
		AlarmManager am = (AlarmManager) context.getApplicationContext()
				.getSystemService(Context.ALARM_SERVICE);

		// Set alarm manager. The alarm time should be in milliseconds.
		am.set(AlarmManager.RTC_WAKEUP, timeEnd, pIntent);

		Logs.debug(TAG, "[activateAlarm] Alarm all set up.");
	}

	/**
	 * Cancels an alarm with specified alarm type.
	 * 
	 * @param context
	 * @param alarmType
	 */
	public static void cancelAlarm(Context context, AlarmType alarmType) {
		Logs.info(TAG, "[cancelAlarm] Cancelling alarm with type ["
				+ alarmType.toString() + "].");

		// Create an intent object with the AlarmReceiver class
		Intent intent = new Intent(context, AlarmReceiver.class);

		// Add an extra data for intent
		intent.putExtra(ALARM_TYPE, alarmType.toString());

		// Wrap intent into PendingIntent which allow other
		// application to use intent.
		PendingIntent pIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), alarmType.ordinal(), intent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		if (pIntent != null) {
			// Get the AlarmManager service
			AlarmManager am = (AlarmManager) context.getApplicationContext()
					.getSystemService(Context.ALARM_SERVICE);
			am.cancel(pIntent);
			// The PendingIntent is cancelled as well, so a later FLAG_NO_CREATE lookup in
			// isAlarmActivated returns null.
			pIntent.cancel();
			Logs.debug(TAG, "[cancelAlarm] Alarm cancelled.");
		} else {
			Logs.debug(TAG,
					"[cancelAlarm] Alarm not cancelled -- it wasn't running.");
		}
	}

	/**
	 * Returns whether an alarm of specified alarm type is activated.
	 * 
	 * @param context
	 * @param alarmType
	 * @return
	 */
	public static boolean isAlarmActivated(Context context, AlarmType alarmType) {
		Logs.info(TAG, "[isAlarmActivated] Checking alarm with type ["
				+ alarmType.toString() + "].");

		boolean alarmActive = false;

		// Create an intent object with the AlarmReceiver class
		Intent intent = new Intent(context, AlarmReceiver.class);

		// Add an extra data for intent
		intent.putExtra(ALARM_TYPE, alarmType.toString());

		// Code to check if Alarm is running.
		PendingIntent pIntent = PendingIntent.getBroadcast(
				context.getApplicationContext(), alarmType.ordinal(), intent,
				PendingIntent.FLAG_NO_CREATE);

		// If we already have an existing pending intent its because the alarm is active.
		if (pIntent != null) {
			alarmActive = true;
		}

		Logs.debug(TAG, "[isAlarmActivated] Alarm active status: " + alarmActive);

		return alarmActive;
	}

}
