/*
 * Sends screen views and events to Google Analytics through the EasyTracker singleton. The VIEW_
 * constants are screen names intended for view, which first sets the screen-name field on the
 * tracker and then sends an app-view hit. event sends a hit with the given category and action,
 * and appUpdate builds its action from the app version before calling event.
 */
package mobi.mellaria.hmp.utils;

import android.content.Context;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;

public class Analytics {

	/**
	 * Category used by appUpdate; callers of event may pass any category string.
	 */
	public static final String CATEGORY_APP_EVENT = "app_event";

	/**
	 * Prefix for the app-update action; the app version is appended after an underscore.
	 */
	public static final String ACTION_APP_UPDATE = "app_update";

	// MAIN
	public static final String VIEW_MAIN = "Main v1";

	// CALL
	public static final String VIEW_DIALER = "Call - Dialer";

	// CONNECT
	public static final String VIEW_CONNECT = "Connect - Main";

	// GUEST HOTEL
	public static final String VIEW_GUEST_HOTEL = "Guest Hotel My Phone - Main";

	// MESSAGES
	public static final String VIEW_MESSAGES = "Messages - Main";
	/**
	 * The screen names below are passed to view as the value reported for the screen.
	 */
	public static final String VIEW_MESSAGES_THREAD = "Messages - Thread";

	// CONTACTS
	public static final String VIEW_CONTACTS = "Contacts - Main";
	public static final String VIEW_CONTACTS_DETAILS = "Contacts - Details";

	// SETTINGS
	public static final String VIEW_SETTINGS = "Settings - Main";
	public static final String VIEW_SETTINGS_MY_ACCOUNT = "Settings - My Account";
	public static final String VIEW_SETTINGS_SHARE = "Settings - Share with friends";
	public static final String VIEW_SETTINGS_FEEDBACK = "Settings - Feedback";
	public static final String VIEW_SETTINGS_THEMES = "Settings - Themes";
	public static final String VIEW_SETTINGS_SECURITY = "Settings - Security";
	public static final String VIEW_SETTINGS_FAQ = "Settings - FAQ";
	public static final String VIEW_SETTINGS_OTHER_APPS = "Settings - Other Apps";
	public static final String VIEW_SETTINGS_PRIMARY_DONE = "Settings - Primary Done";
	public static final String VIEW_SETTINGS_PRIMARY_PASSCODE = "Settings - Primary PassCode";
	public static final String VIEW_SETTINGS_PRIMARY_PHONE_NUMBER = "Settings - Primary PhoneNumber";
	public static final String VIEW_SETTINGS_PRIMARY_ALREADY = "Settings - Primary Already";
	/**
	 * Settings names group related screens under a shared "Settings - " prefix, so reports can be
	 * filtered by that prefix.
	 */
	public static final String VIEW_SETTINGS_PRIMARY = "Settings - Primary";

	// SIGNIN
	public static final String VIEW_SIGNIN_GOOGLE = "SignIn - Google";
	public static final String VIEW_SIGNIN_CHOOSER = "SignIn - Chooser";
	public static final String VIEW_SIGNIN_EMAIL = "SignIn - Email";
	public static final String VIEW_SIGNIN_DONE = "SignIn - Done";

	// SIGNUP
	public static final String VIEW_SIGNUP_SSO_GOOGLE = "Signup - Google SSO";
	public static final String VIEW_SIGNUP_CHOOSER = "Signup - Chooser";
	public static final String VIEW_SIGNUP_EMAIL_PASSWORD = "Signup - Username and password";
	public static final String VIEW_SIGNUP_WELCOME = "Signup - Welcome";
	public static final String VIEW_SIGNUP_TERMS_AND_CONDITIONS = "Signup - Terms and conditions";
	public static final String VIEW_SIGNUP_PASSCODE = "Signup - Passcode";
	public static final String VIEW_SIGNUP_LINK = "Signup - Link";
	/**
	 * Signup names use the prefix "Signup - ", spelled differently from "SignIn - ", so the two
	 * groups are filtered by different text.
	 */
	public static final String VIEW_SIGNUP_PHONE_NUMBER = "Signup - Phone number";

	/**
	 * Google Analytics view
	 * 
	 * @param context
	 * @param name
	 */
	public static void view(Context context, String name) {
		// Unlike event, this passes the given context to EasyTracker as is rather than its
		// application context.
		Tracker tracker = EasyTracker.getInstance(context);
		// Set the screen name for the app view.
		tracker.set("&cd", name);

		tracker.send(MapBuilder.createAppView().build());
	}

	public static void appUpdate(Context context, String appVersion) {
		// For example, version "2.3" sends the action "app_update_2.3" under the category
		// "app_event".
		Analytics.event(context, CATEGORY_APP_EVENT, ACTION_APP_UPDATE
				+ "_" + appVersion);
	}

	/**
	 * Google Analytics event
	 * 
	 * @param context
	 * @param category
	 * @param action
	 */
	public static void event(Context context, String category, String action) {
		Logs.debug("[ANALYSIS] new event : " + category + "-"
				+ action);

		Tracker tracker = EasyTracker.getInstance(context
				.getApplicationContext());
		// The action is also sent as the label, and each event carries a fixed value of 1.
		tracker.send(MapBuilder.createEvent(category, action, action, (long) 1).build());
	}
}
