package mobi.mellaria.hmp.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;
import mobi.mellaria.hmp.views.guest.GuestLogoutFragment_;

public class HotelUtils {

	// 4 hours
	public final static long GUEST_HOTEL_STAY_LENGTH_MS = 240 * 60 * 1000;
	
	public static boolean isHotelMyPhoneStarted(Context context) {					
		return  SharedPrefs.getBoolean(context, "guest_hotel_activated");
	}

	public static void setIsHotelMyPhoneStarted(Context ctx, boolean hasBeenStarted) {
		SharedPrefs.editBoolean(ctx, "guest_hotel_activated", hasBeenStarted);		
	}	
	
	/**
	 * The alarm fires 240 * 60 * 1000 = 14,400,000 ms, which is 4 hours, after the stored stay
	 * start. For example, a start of 1,000,000 gives 15,400,000.
	 */
	public static void activateAutoGuestLogoutAlarm(Context context) {
		
		long stayStart = SharedPrefs.getLong(context, "hotel_my_phone_stay_start");
		long timeAutoLogout = stayStart + GUEST_HOTEL_STAY_LENGTH_MS;
		
		AlarmUtils.activateAlarm(context, AlarmUtils.AlarmType.GUEST_HOTEL_AUTO_LOGOUT, timeAutoLogout);
	}
	
	public static void cancelAutoGuestLogoutAlarmIfActive(Context context) {
		
		AlarmUtils.cancelAlarm(context, AlarmUtils.AlarmType.GUEST_HOTEL_AUTO_LOGOUT);		
	}
	
	/**
	 * Clears the session and resets the start page before showing the logout screen, so a relaunch
	 * opens at login.
	 */
	public static void guestWebLogOut(Context context) {		
		// clear authentication session so that nobody can send us update request
		SharedPrefs.editString(context, "hotel_my_phone_authentication_session", "");
		
		// set login screen as starting screen
		SharedPrefs.editString(context, "hotel_my_phone_current_page", context.getString(R.string.hotel_my_phone_login));
		
		// Called on the page script's thread and the alarm service's: the screen changes on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(new ShowFragmentEvent(new GuestLogoutFragment_()));
			}
		});
	}
}
