/*
 * Keeps the string keys for the app's settings, which are read and written through the inherited
 * SharedPrefs helpers, and handles version changes at startup. init checks a boolean flag stored
 * under the current version string. If that flag is not yet set and the "preferences_created" flag
 * is set, it calls onUpdate. onUpdate records the version, adjusts a few flags based on the stored
 * previous-version number, and sends user properties and an update event to Mixpanel. init then
 * asks the inherited shouldReset whether to call reset, which writes fresh values to a listed
 * subset of the keys.
 */
package mobi.mellaria.hmp;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.Date;

import mobi.mellaria.hmp.utils.Analytics;
import mobi.mellaria.hmp.utils.AppUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.MixpanelUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each constant is a store key. The value string is what gets saved, not the constant name, so
 * renaming a constant is harmless but changing a value leaves earlier data under the old key.
 * Several values differ from their names, such as SIGN_IN_SSO_GOOGLE_TOKEN mapping to
 * "sign_ing_sso_google_token", so callers should always go through the constants rather than
 * retyping keys.
 */
public class Prefs extends SharedPrefs {

    // PREFS
    public static final String APP_PREVIOUS_VERSION                         = "previous_version";

    /// => App
    public static final String USER_ID                                      = "user_id";
    /**
     * reset writes "" to USER_ID, USER_EMAIL, USER_PASSWORD, USER_PHONE_NUMBER and
     * USER_COUNTRY_ISO_CODE. onUpdate reads USER_EMAIL and USER_PHONE_NUMBER to decide whether to
     * send anything to Mixpanel and what to send.
     */
    public static final String USER_EMAIL                                   = "user_email";
    public static final String USER_PASSWORD                                = "user_password";
    public static final String USER_PHONE_NUMBER                            = "user_phone_number";
    public static final String USER_COUNTRY_ISO_CODE                        = "user_country_iso_code";
    /**
     * reset clears SIGN_UP_USER_DONE, SIGN_UP_PHONE_DONE, SIGN_UP_PASS_CODE_DONE,
     * SIGN_UP_TRIED_GOOGLE, SIGN_UP_MAIN_RAN_SINCE_REGISTRATION_DONE and SIGNING_IN. The WS
     * registration flags, SIGN_IN_DONE, SIGN_UP_DONE and SIGN_UP_WORKFLOW_DONE are not written in
     * this class and keep whatever value they had.
     */
    public static final String SIGN_UP_USER_DONE                            = "sign_up_user_done";
    public static final String SIGN_IN_SSO_GOOGLE                            = "sign_in_sso_google";
    public static final String SIGN_IN_SSO_GOOGLE_TOKEN                            = "sign_ing_sso_google_token";
    public static final String SIGN_UP_PHONE_DONE                           = "sign_up_phone_done";
    public static final String SIGN_UP_PASS_CODE_DONE                       = "sign_up_pass_code_done";
    public static final String SIGN_UP_WS_REGISTRATION_OK                   = "sign_up_ws_registration_ok";
    public static final String SIGN_UP_WS_REGISTRATION_USER_OK              = "sign_up_ws_registration_user_ok";
    public static final String SIGN_UP_WS_REGISTRATION_PHONE_OK             = "sign_up_ws_registration_phone_ok";
    public static final String SIGN_UP_WS_GCM_OK                            = "sign_up_ws_gcm_ok";
    public static final String SIGN_UP_WS_NOTIFY_GCM_OK                     = "sign_up_ws_notify_gcm_ok";
    public static final String SIGN_IN_DONE                                 = "sign_in_done";
    public static final String SIGN_UP_DONE                                 = "sign_up_done";
    public static final String SIGN_UP_WORKFLOW_DONE                        = "sign_up_workflow_done";
    public static final String SIGN_UP_MAIN_RAN_SINCE_REGISTRATION_DONE     = "sign_up_main_ran_since_registration_done";
    /**
     * reset empties AUTHENTICATION_SESSION, but this class never writes its LENGTH and EXPIRES
     * companions, so they can outlive the session they described.
     */
    public static final String AUTHENTICATION_SESSION                       = "authentication_session";
    public static final String AUTHENTICATION_SESSION_LENGTH                = "authentication_session_length";
    public static final String AUTHENTICATION_SESSION_EXPIRES               = "authentication_session_expires";
    public static final String SIGN_UP_TRIED_GOOGLE                         = "sign_up_tried_google";
    public static final String SIGNING_IN                                   = "signing_in";
    public static final String GCM_REGISTRATION_ID                          = "gcm_registration_id";
    /**
     * Every onUpdate run sets GCM_SHOULD_RE_REGISTER to true, while only reset empties
     * GCM_REGISTRATION_ID.
     */
    public static final String GCM_SHOULD_RE_REGISTER                       = "gcm_should_re_register";
    public static final String REGISTRATION_PASSCODE                        = "registration_passcode";

    /// => Friends
    public static final String USER_HMP_NETWORK_BADGES                      = "user_hmp_network_badges";
    public static final String USER_HMP_NETWORK_STARS                       = "user_hmp_network_stars";

    /**
     * reset sets CONTACTS_HMP_INVITATION_SENT_IDS to an empty string, so code reading it must
     * handle "" as well as any stored list. The dont-show-dialog flag goes back to false at the
     * same time.
     */
    public static final String INVITED_FRIENDS                              = "invited_friends";
    public static final String CONTACTS_HMP_INVITATION_SENT_IDS             = "contacts_hmp_invitation_sent_ids";
    public static final String CONTACTS_HMP_INVITATION_DONT_SHOW_DIALOG     = "contacts_hmp_invitation_dont_show_dialog";

    public static final String HMP_CONTACTS_SYNC_LAST_TIME                  = "hmp_contacts_sync_last_time";
    public static final String HMP_CONTACTS_SYNC_DOING                      = "hmp_contacts_sync_doing";
    public static final String HMP_CONTACTS_SYNC_DELETES                    = "hmp_contacts_sync_deletes";

    /**
     * A count plus five fixed slots. reset sets the count to 0 and empties all five slots in the
     * same pass, so the count and the slots agree right after a reset.
     */
    public static final String HMP_CONTACTS_TOP5_FRIEND_COUNT               = "hmp_contacts_top5_friend_count";
    public static final String HMP_CONTACTS_TOP5_FRIEND_1                   = "hmp_contacts_top5_friend_1";
    public static final String HMP_CONTACTS_TOP5_FRIEND_2                   = "hmp_contacts_top5_friend_2";
    public static final String HMP_CONTACTS_TOP5_FRIEND_3                   = "hmp_contacts_top5_friend_3";
    public static final String HMP_CONTACTS_TOP5_FRIEND_4                   = "hmp_contacts_top5_friend_4";
    public static final String HMP_CONTACTS_TOP5_FRIEND_5                   = "hmp_contacts_top5_friend_5";

    /**
     * One notification is held as six separate keys. reset empties title, message, time, type and
     * contact id and sets IS_NEW to false. The time is kept as a string, not a number.
     */
    public static final String NOTIFICATION_1_TITLE                         = "notification_1_title";
    public static final String NOTIFICATION_1_MESSAGE                       = "notification_1_message";
    public static final String NOTIFICATION_1_TIME                          = "notification_1_time";
    public static final String NOTIFICATION_1_TYPE                          = "notification_1_type";
    public static final String NOTIFICATION_1_CONTACT_ID                    = "notification_1_contact_id";
    public static final String NOTIFICATION_1_IS_NEW                        = "notification_1_is_new";


    /// => Device
    public static final String DEVICE_ID                                    = "device_id";
    /**
     * reset empties DEVICE_ID but fills DEVICE_TYPE from Devices.getDeviceType() and sets
     * DEVICE_IS_PRIMARY to true, so these two are not blank after a reset.
     */
    public static final String DEVICE_TYPE                                  = "device_type";
    public static final String DEVICE_IS_PRIMARY                            = "device_is_primary";
    public static final String THEME_COLOR = "theme_color";

    /**
     * reset empties PHOTO_ME as its very last write.
     */
    public static final String PHOTO_ME = "photo_me";

    /// => Logs
    public static final String LOG_TO_DISK                                  = "log_to_disk";
    /**
     * This class writes none of the log-to-disk keys. Of the alarm keys below, reset sets both to
     * false.
     */
    public static final String LOG_TO_DISK_LEVEL                            = "log_to_disk_level";
    public static final String LOG_FILE_SENT                                = "log_file_sent";
    public static final String LOG_TO_DISK_TIME_BEGIN                       = "log_to_disk_time_begin";
    public static final String LOG_TO_DISK_TIME_LENGTH                      = "log_to_disk_time_length";
    public static final String LOG_SEND_FILE_WHEN_DONE                      = "log_send_file_when_done";

    /// => Alarm Manager
    public static final String ALARM_STOP_LOGGING_ENABLED                   = "alarm_stop_logging_enabled";
    public static final String ALARM_SEND_LOG_FILE_ENABLED                  = "alarm_send_log_file_enabled";

    /// => SMS
    public static final String SMS_LAST_NATIVE_COUNT                        = "sms_last_native_count";
    /**
     * reset puts SMS_LAST_NATIVE_COUNT back to 0 but leaves SMS_LAST_CREATED_ID unchanged.
     */
    public static final String SMS_LAST_CREATED_ID                          = "sms_last_created_id";

    /// => PPL
    public static final String SMS_SYNC_LAST_TIME                           = "sms_sync_last_time";
    /**
     * Of the SMS sync keys, reset writes only SMS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, setting
     * it to 1.
     */
    public static final String SMS_SYNC_LAST_UPDATED                        = "sms_sync_last_updated";
    public static final String SMS_SYNC_FULL_DOING                          = "sms_sync_full_doing";
    public static final String SMS_SYNC_FULL_DONE                           = "sms_sync_full_done";
    public static final String SMS_SYNC_DELTAS_FULL_NEEDED                  = "sms_sync_deltas_full_needed";
    public static final String SMS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER    = "sms_sync_failed_delay_escalate_multiplier";
    public static final String SMS_SYNC_DELTAS_DOING                        = "sms_sync_deltas_doing";

    /// => PPL Contacts
    public static final String CONTACTS_SYNC_LAST_TIME                      = "contacts_sync_last_time";
    /**
     * Of the contacts sync keys, reset writes only CONTACTS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER,
     * setting it to 1. The progress counters and last-time values keep their contents.
     */
    public static final String CONTACTS_SYNC_LAST_UPDATED                      = "contacts_sync_last_updated";
    public static final String CONTACTS_SYNC_FULL_DOING                     = "contacts_sync_full_doing";
    public static final String CONTACTS_SYNC_FULL_NB_TOTAL                  = "contacts_sync_full_nb_total";
    public static final String CONTACTS_SYNC_FULL_NB_CURRENT                = "contacts_sync_full_nb_current";
    public static final String CONTACTS_SYNC_FULL_DONE                      = "contacts_sync_full_done";
    public static final String CONTACTS_SYNC_DELTAS_FULL_NEEDED             = "contacts_sync_deltas_full_needed";
    public static final String CONTACTS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER = "contacts_sync_failed_delay_escalate_multiplier";
    public static final String CONTACTS_SYNC_DELTAS_DOING                   = "contacts_sync_deltas_doing";
    public static final String CONTACTS_NOTIFICATIONS_NEW_PPL_USER_LAST_UPDATE = "contacts_notifications_new_ppl_user_last_update";

    /// => CallLogs
    public static final String CALL_LOGS_SYNC_LAST_TIME                     = "call_logs_sync_last_time";
    /**
     * reset clears CALL_LOGS_SYNC_FULL_DONE, FULL_DOING and DELTAS_DOING but not this group's
     * failure multiplier. That multiplier's stored key has no "sync" segment, unlike its
     * neighbours, so it must always be reached through the constant.
     */
    public static final String CALL_LOGS_SYNC_LAST_UPDATED                     = "call_logs_sync_last_updated";
    public static final String CALL_LOGS_SYNC_FULL_DOING                    = "call_logs_sync_full_doing";
    public static final String CALL_LOGS_SYNC_FULL_DONE                     = "call_logs_sync_full_done";
    public static final String CALL_LOGS_SYNC_DELTAS_FULL_NEEDED            = "call_logs_sync_deltas_full_needed";
    public static final String CALL_LOGS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER = "call_logs_failed_delay_escalate_multiplier";
    public static final String CALL_LOGS_SYNC_DELTAS_DOING                  = "call_logs_sync_deltas_doing";

    /// => Time Line
    public static final String TIME_LINE_SYNC_LAST_TIME                           = "time_line_sync_last_time";
    /**
     * This class writes none of the time-line sync keys, so a reset leaves their values in place.
     */
    public static final String TIME_LINE_SYNC_LAST_UPDATED                        = "time_line_sync_last_updated";
    public static final String TIME_LINE_SYNC_FULL_DOING                          = "time_line_sync_full_doing";
    public static final String TIME_LINE_SYNC_FULL_DONE                           = "time_line_sync_full_done";
    public static final String TIME_LINE_SYNC_DELTAS_FULL_NEEDED                  = "time_line_sync_deltas_full_needed";
    public static final String TIME_LINE_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER    = "time_line_sync_failed_delay_escalate_multiplier";
    public static final String TIME_LINE_SYNC_DELTAS_DOING                        = "time_line_sync_deltas_doing";

    /// => Initial Backups
    public static final String SMS_INITIAL_BACKUP_DONE                      = "sms_backup_initial_done";
    /**
     * The stored values put "backup" before "initial", the reverse of the constant names. reset
     * clears the SMS DONE and DOING flags but leaves the NB_TOTAL and NB_CURRENT counters as they
     * were.
     */
    public static final String SMS_INITIAL_BACKUP_DOING                     = "sms_backup_initial_doing";
    public static final String SMS_INITIAL_BACKUP_NB_TOTAL                  = "sms_initial_backup_nb_total";
    public static final String SMS_INITIAL_BACKUP_NB_CURRENT                = "sms_initial_backup_nb_current";

    /**
     * As with SMS, reset clears the contacts initial-backup DONE and DOING flags but not the two
     * counters. onUpdate also reads CONTACTS_INITIAL_BACKUP_DONE when deciding whether to mark the
     * merge as done.
     */
    public static final String CONTACTS_INITIAL_BACKUP_DONE                 = "contacts_backup_initial_done";
    public static final String CONTACTS_INITIAL_BACKUP_DOING                = "contacts_backup_initial_doing";
    public static final String CONTACTS_INITIAL_BACKUP_NB_TOTAL             = "contacts_initial_backup_nb_total";
    public static final String CONTACTS_INITIAL_BACKUP_NB_CURRENT           = "contacts_initial_backup_nb_current";

    /**
     * This class never writes the time-line initial-backup keys.
     */
    public static final String TIME_LINE_INITIAL_BACKUP_DONE                 = "time_line_backup_initial_done";
    public static final String TIME_LINE_INITIAL_BACKUP_DOING                = "time_line_backup_initial_doing";
    public static final String TIME_LINE_INITIAL_BACKUP_NB_TOTAL             = "time_line_initial_backup_nb_total";
    public static final String TIME_LINE_INITIAL_BACKUP_NB_CURRENT           = "time_line_initial_backup_nb_current";

    /**
     * onUpdate can set CONTACTS_INITIAL_MERGE_DONE and CONTACTS_PHONE_STRICTIFY_SERVICE_RAN to
     * true, and reset sets all six of these keys to false.
     */
    public static final String CONTACTS_INITIAL_MERGE_DONE                  = "contacts_merge_initial_done";
    public static final String CONTACTS_MERGE_DOING                         = "contacts_merge_doing";
    public static final String CONTACTS_UPDATES_SERVICE_DOING               = "contacts_updates_service_doing";
    public static final String CONTACTS_OBSERVER_DOING                      = "contacts_observer_doing";
    public static final String CONTACTS_STRICTIFY_SERVICE_DOING             = "contacts_strictify_service_doing";
    public static final String CONTACTS_PHONE_STRICTIFY_SERVICE_RAN         = "contacts_phone_strictify_service_ran";

    /**
     * Neither reset nor onUpdate writes the call-log initial-backup keys.
     */
    public static final String CALL_LOGS_INITIAL_BACKUP_DONE                 = "call_logs_backup_initial_done";
    public static final String CALL_LOGS_INITIAL_BACKUP_DOING                = "call_logs_backup_initial_doing";
    public static final String CALL_LOGS_INITIAL_BACKUP_NB_TOTAL             = "call_logs_initial_backup_nb_total";
    public static final String CALL_LOGS_INITIAL_BACKUP_NB_CURRENT           = "call_logs_initial_backup_nb_current";


    /// => CEM
    public static final String CEM_NOTIFICATION_SHOWN_APP_OPEN_CLOSE_NO_REGISTRATION        = "cem_notification_shown_app_open_close_no_registration";
    /**
     * This class writes none of the CEM keys, so their shown and sent flags survive a reset.
     */
    public static final String CEM_EMAIL_SENT_REGISTRATION_INCOMPLETE                       = "cem_email_sent_registration_incomplete";

    public static final String CEM_REGISTRATION_STARTED                                     = "cem_registration_started";

    public static final String CEM_EMAIL_SENT_FIRST_TIME_APP_OPENED_BY_USER                 = "cem_email_sent_first_time_app_opened_by_user";
    public static final String CEM_NOTIFICATION_SHOWN_FIRST_SMS_SENT_FROM_WEB               = "cem_notification_shown_first_sms_sent_from_web";
    public static final String CEM_NOTIFICATION_SHOWN_INCOMPLETE_REGISTRATION               = "cem_notification_shown_incomplete_registration";

    public static final String CEM_OPEN_APP_FIRST_TIME                                      = "cem_open_app_first_time";
    public static final String CEM_NOTIFICATION_SHOWN_OPEN_APP_FIRST_TIME_LOGGED_IN         = "cem_notification_shown_open_app_first_time_logged_in";
    public static final String CEM_OPEN_APP_FIRST_TIME_LOGGED_IN                            = "cem_open_app_first_time_logged_in";

    public static final String CEM_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION                    = "cem_open_app_automatic_after_registration";
    public static final String CEM_NOTIFICATION_SHOWN_OPEN_APP_AUTOMATIC_AFTER_REGISTRATION = "cem_notification_shown_open_app_automatic_after_registration";

    /// Timeline
    public static final String TIME_LINE_SHOWN = "timeline_shown";


    /// Hotel
    public static final String QUEUE_NOTIFICATION                          = "queue_notification";
    /**
     * GUEST_HOTEL_MY_PHONE_AUTHENTICATION_SESSION is a separate key from AUTHENTICATION_SESSION,
     * and reset does not clear it or any other hotel key.
     */
    public static final String GUEST_HOTEL_MY_PHONE_AUTHENTICATION_SESSION = "hotel_my_phone_authentication_session";
    public static final String GUEST_HOTEL_ACTIVATED = "guest_hotel_activated";
    public static final String GUEST_HOTEL_CURRENT_FRAGMENT           = "guest_hotel_current_fragment";
    public static final String GUEST_HOTEL_MY_PHONE_USER_ID           = "hotel_my_phone_user_id";
    public static final String GUEST_HOTEL_MY_PHONE_CURRENT_PAGE      = "hotel_my_phone_current_page";
    public static final String GUEST_HOTEL_MY_PHONE_STAY_START        = "hotel_my_phone_stay_start";
    /// SxSW
    public static final String SXSW_POPUP_SHOWN        = "sxsw_popup_shown_0001";
    public static final String SXSW_ADD_CONTACT = "sxsw_should_add_contact";

    /// App
    public static final String ANALYTICS_MIXPANEL_APP_VERSION_SET = "analytics_mixpanel_app_version_set";

    static {
        // These inherited static fields are assigned when Prefs is initialised, which happens
        // before the body of init, onUpdate or reset runs. A call made only through the
        // SharedPrefs class name does not trigger it.
        app = "mellaria";
        resetAtLaunch = false;
        resetAtVersion = false;
    }

    // Runs the update hook on the first launch of a new version, unless the preferences have never been created
    public static void init(Context context) {
        // The version flag's key is the raw string from AppUtils.getVersion, so it shares the
        // store with the named keys. newVersion is true while no true value sits under that
        // string. preferencesCreated holds the negation of the stored "preferences_created" flag,
        // so the test below needs that flag to be set. For example, on a fresh install neither
        // flag is set, preferencesCreated is true and onUpdate is skipped. After reset has set
        // both flags, a later version string has no flag, so onUpdate runs.
        Logs.info("[PREFS] init()");
        final String appVersion = AppUtils.getVersion(context);
        boolean newVersion = !getBoolean(context, appVersion);
        boolean preferencesCreated = !getBoolean(context, "preferences_created");
        if (newVersion && !preferencesCreated) {
            onUpdate(context, appVersion);
        }

        // reset runs after onUpdate. When both fire on the same launch, reset's writes win; for
        // example, CONTACTS_INITIAL_MERGE_DONE ends up false even if onUpdate just set it to true.
        if (shouldReset(context, appVersion)) {
            reset(context);
        }
    }

    /**
     * Public, so it can be called without init. Its first write marks the version flag, so init
     * will not call it again for the same version. It also reports the update through
     * Analytics.appUpdate for every user, before the Mixpanel step that depends on the email.
     */
    public static void onUpdate(final Context context, final String appVersion) {
        Logs.info("[PREFS] onUpdate(" + appVersion + ")");

        // Log App Update
        editBoolean(context, appVersion, true);

        Analytics.appUpdate(context, appVersion);

        // The previous value must be read before the next line overwrites it, otherwise both
        // version checks below would see 12. The same 12 is written by reset and used in the
        // checks and in the "New version" property, so all of these must change together.
        final int previousVersion = SharedPrefs.getInt(context, APP_PREVIOUS_VERSION);
        SharedPrefs.editInt(context, APP_PREVIOUS_VERSION, 12);

        // Set on every onUpdate run, whatever the previous version was.
        editBoolean(context, GCM_SHOULD_RE_REGISTER, true);

        // Example: stored previous version 7 with CONTACTS_INITIAL_BACKUP_DONE true, so 7 < 8 and
        // both merge and strictify flags become true. Because the stored value is now 12, the next
        // update skips this branch. With 7 but no finished backup, nothing is written here.
        if (previousVersion < 8 && getBoolean(context, CONTACTS_INITIAL_BACKUP_DONE)) {
            SharedPrefs.editBoolean(context, CONTACTS_INITIAL_MERGE_DONE, true);
            SharedPrefs.editBoolean(context, CONTACTS_PHONE_STRICTIFY_SERVICE_RAN, true);
        }

        // Set User Props
        final String userEmail = SharedPrefs.getString(context, Prefs.USER_EMAIL);
        // Mixpanel is contacted only when a non-empty email is stored and MixpanelUtils does not
        // exclude the user. Otherwise neither the profile update nor the event below is sent.
        if (!StringUtils.isNullOrEmpty(userEmail) && !MixpanelUtils.ignoreUserForMixpanel(context)) {
            // The instance is obtained with the application context and the token from string
            // resources, so it does not hold on to the caller's context.
            final MixpanelAPI mixpanel = MixpanelAPI.getInstance(
                    context.getApplicationContext(),
                    context.getApplicationContext().getString(R.string.mixpanel_token)
            );
            // The profile is keyed by the stored email, so the set and setOnce calls that follow
            // apply to that person.
            mixpanel.getPeople().identify(userEmail);
            mixpanel.getPeople().set("$android_app_version_code", appVersion);
            // This runs only when the stored previous version is below 12, and since 12 is now
            // stored it does not repeat on later updates. setOnce leaves existing profile values
            // alone, so "$created" gets this update's time only if the profile had none.
            if (previousVersion < 12) {
                mixpanel.getPeople().setOnce("$email",         (userEmail));
                mixpanel.getPeople().setOnce("$username",      userEmail);
                mixpanel.getPeople().setOnce("$name",          userEmail);
                mixpanel.getPeople().setOnce("$created",  new Date());

                // Phone Number is added only when a non-empty number is stored; otherwise that
                // profile field is left untouched.
                final String userPhoneNumber = SharedPrefs.getString(context, USER_PHONE_NUMBER);
                if (!StringUtils.isNullOrEmpty(userPhoneNumber)) {
                    mixpanel.getPeople().setOnce("Phone Number", userPhoneNumber);
                }
            }

            // If a put throws, the exception goes to ExceptionsHandler and the event is still
            // tracked with whatever properties were added before the failure.
            final JSONObject props = new JSONObject();
            try {

                props.put("DateTime", new Date());
                props.put("New version", String.valueOf(12));
                props.put("Previous version", String.valueOf(previousVersion));
                props.put("User email", userEmail);
            } catch (JSONException e) {
                ExceptionsHandler.handle(e);
            }

            mixpanel.track("[App] Updated app", props);
        }
    }

    /**
     * Sets "preferences_created" and the current version flag, so init on this version will not
     * call onUpdate. It also stores 12 as the previous version, so a later onUpdate skips both
     * threshold branches. Only the listed keys are written; every other key keeps its value.
     */
    public static void reset(final Context context) {
        Logs.info("[PREFS] reset()");
        editBoolean(context, "preferences_created", true);
        editBoolean(context, AppUtils.getVersion(context), true);
        SharedPrefs.editInt(context, Prefs.APP_PREVIOUS_VERSION, 12);

        // Identity and credentials are cleared to empty strings, so afterwards onUpdate sees an
        // empty email and skips Mixpanel.
        SharedPrefs.editString(context, Prefs.USER_ID, "");
        SharedPrefs.editString(context, Prefs.USER_EMAIL, "");
        SharedPrefs.editString(context, Prefs.USER_PASSWORD, "");
        SharedPrefs.editString(context, Prefs.USER_PHONE_NUMBER, "");
        SharedPrefs.editString(context, Prefs.USER_COUNTRY_ISO_CODE, "");
        SharedPrefs.editBoolean(context, Prefs.SIGN_UP_USER_DONE, false);
        SharedPrefs.editBoolean(context, Prefs.SIGN_UP_PHONE_DONE, false);
        SharedPrefs.editBoolean(context, Prefs.SIGN_UP_PASS_CODE_DONE, false);
        SharedPrefs.editBoolean(context, Prefs.SIGN_UP_TRIED_GOOGLE, false);
        SharedPrefs.editBoolean(context, Prefs.SIGN_UP_MAIN_RAN_SINCE_REGISTRATION_DONE, false);
        SharedPrefs.editBoolean(context, Prefs.SIGNING_IN, false);
        SharedPrefs.editString(context, Prefs.AUTHENTICATION_SESSION, "");
        SharedPrefs.editString(context, Prefs.GCM_REGISTRATION_ID, "");
        SharedPrefs.editString(context, Prefs.REGISTRATION_PASSCODE, "");
        SharedPrefs.editString(context, Prefs.CONTACTS_HMP_INVITATION_SENT_IDS, "");
        SharedPrefs.editBoolean(context, Prefs.CONTACTS_HMP_INVITATION_DONT_SHOW_DIALOG, false);
        SharedPrefs.editBoolean(context, Prefs.CONTACTS_PHONE_STRICTIFY_SERVICE_RAN, false);

        // Setting the count to 0 before emptying the slots matches the all-empty state the slots
        // end in.
        SharedPrefs.editInt(context, Prefs.HMP_CONTACTS_TOP5_FRIEND_COUNT, 0);
        SharedPrefs.editString(context, Prefs.HMP_CONTACTS_TOP5_FRIEND_1, "");
        SharedPrefs.editString(context, Prefs.HMP_CONTACTS_TOP5_FRIEND_2, "");
        SharedPrefs.editString(context, Prefs.HMP_CONTACTS_TOP5_FRIEND_3, "");
        SharedPrefs.editString(context, Prefs.HMP_CONTACTS_TOP5_FRIEND_4, "");
        SharedPrefs.editString(context, Prefs.HMP_CONTACTS_TOP5_FRIEND_5, "");

        SharedPrefs.editString(context, Prefs.NOTIFICATION_1_TITLE, "");
        SharedPrefs.editString(context, Prefs.NOTIFICATION_1_MESSAGE, "");
        SharedPrefs.editString(context, Prefs.NOTIFICATION_1_TIME, "");
        SharedPrefs.editString(context, Prefs.NOTIFICATION_1_TYPE, "");
        SharedPrefs.editString(context, Prefs.NOTIFICATION_1_CONTACT_ID, "");
        SharedPrefs.editBoolean(context, Prefs.NOTIFICATION_1_IS_NEW, false);

        SharedPrefs.editString(context, Prefs.DEVICE_ID, "");
        SharedPrefs.editString(context, Prefs.DEVICE_TYPE, Devices.getDeviceType());
        SharedPrefs.editBoolean(context, Prefs.DEVICE_IS_PRIMARY, true);

        SharedPrefs.editBoolean(context, Prefs.ALARM_STOP_LOGGING_ENABLED, false);
        SharedPrefs.editBoolean(context, Prefs.ALARM_SEND_LOG_FILE_ENABLED, false);

        SharedPrefs.editBoolean(context, Prefs.SMS_INITIAL_BACKUP_DONE, false);
        SharedPrefs.editBoolean(context, Prefs.SMS_INITIAL_BACKUP_DOING, false);

        SharedPrefs.editBoolean(context, Prefs.CONTACTS_INITIAL_BACKUP_DONE, false);
        SharedPrefs.editBoolean(context, Prefs.CONTACTS_INITIAL_BACKUP_DOING, false);

        SharedPrefs.editBoolean(context, Prefs.CONTACTS_INITIAL_MERGE_DONE, false);
        SharedPrefs.editBoolean(context, Prefs.CONTACTS_MERGE_DOING, false);
        SharedPrefs.editBoolean(context, Prefs.CONTACTS_STRICTIFY_SERVICE_DOING, false);
        SharedPrefs.editBoolean(context, Prefs.CONTACTS_OBSERVER_DOING, false);
        SharedPrefs.editBoolean(context, Prefs.CONTACTS_UPDATES_SERVICE_DOING, false);

        SharedPrefs.editBoolean(context, Prefs.CALL_LOGS_SYNC_FULL_DONE, false);
        SharedPrefs.editBoolean(context, Prefs.CALL_LOGS_SYNC_FULL_DOING, false);
        SharedPrefs.editBoolean(context, Prefs.CALL_LOGS_SYNC_DELTAS_DOING, false);

        // Only the SMS and contacts failure multipliers go back to 1 here. The call-log and
        // time-line multipliers are not written.
        SharedPrefs.editInt(context, Prefs.SMS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);
        SharedPrefs.editInt(context, Prefs.CONTACTS_SYNC_FAILED_DELAY_ESCALATE_MULTIPLIER, 1);

        SharedPrefs.editInt(context, Prefs.SMS_LAST_NATIVE_COUNT, 0);

        SharedPrefs.editString(context, Prefs.PHOTO_ME, "");
    }

}
