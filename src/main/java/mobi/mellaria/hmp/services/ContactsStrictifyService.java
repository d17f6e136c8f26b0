/*
 * Fills in missing E.164 "strict" phone numbers on stored contacts in a background intent service,
 * then starts a contact merge or a sync. The static helpers start the service, and
 * runInitialPhoneStrictifyService skips the start once the "contacts_phone_strictify_service_ran"
 * preference is set. onHandleIntent raises the strictify-in-progress flag, checks device, backup,
 * registration and merge/sync preconditions, then either calls strictifyContacts or sets an alarm
 * to retry after 15 seconds. The flag is cleared in finally. strictifyContacts formats numbers for
 * the user's stored country, saves each changed contact with a ContactSync record, and sets the
 * preference that gates the initial run.
 */
package mobi.mellaria.hmp.services;

import android.content.Context;
import android.content.Intent;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.util.List;

import javax.inject.Inject;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.model.supportedcountry.SupportedCountry;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.utils.AlarmUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.PhoneUtils;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.SupportedCountries;

import org.joda.time.DateTime;

public class ContactsStrictifyService extends BaseIntentService {

    private static final String TAG = "[ContactsStrictifyService]";


    /**
     * These are set by the generated inject adapter, not by the constructor; strictifyContacts
     * reads, updates and queues contacts through them.
     */
    @Inject protected ContactRepository contactRepository;
    @Inject protected ContactMergeRepository contactMergeRepository;
    @Inject protected ContactSyncRepository contactSyncRepository;


    /**
     * The inject adapter's get() needs this no-arg constructor to create the instance before it
     * injects the fields.
     */
    public ContactsStrictifyService() {
        super("ContactsStrictifyService");
    }

    /**
     * The preference is set only at the end of a strictify pass that found a country code, so a
     * run skipped by any onHandleIntent precondition leaves it unset and a later call starts the
     * service again.
     */
    public static void runInitialPhoneStrictifyService(Context context) {
        Logs.debug(TAG, "[runInitialPhoneStrictifyService]");

        if(!Prefs.getBoolean(context, "contacts_phone_strictify_service_ran")) {
            runPhoneStrictifyService(context);
        } else {
            Logs.debug(TAG, "[runInitialPhoneStrictifyService] Strictify service has already been run");
        }
    }

    /**
     * This starts the service without checking the preference; all gating happens in
     * onHandleIntent.
     */
    public static void runPhoneStrictifyService(Context context) {
        Logs.debug(TAG, "[runPhoneStrictifyService]");
        Intent intent = new Intent(context, ContactsStrictifyService.class);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        try
        {
            Logs.info(TAG, "[onHandleIntent]");

            // The flag covers every path, including skipped ones, and the finally block clears it
            // even when an exception escapes.
            ContactSyncUtils.setStrictifyDoing(getApplicationContext(), true);

            if(Devices.isPrimary(getApplicationContext()))
            {
                if (SyncUtils.isInitialBackupDone(getApplicationContext())) {
                    if (RegistrationUtils.isRegistrationProcessDone(getApplicationContext())) {

                        // When this is false, nothing is changed now and an alarm restarts the
                        // service 15 seconds later.
                        if (canRunStrictifyService(getApplicationContext())) {
                            DateTime start = new DateTime();
                            int numbersStrictified = strictifyContacts();
                            DateTime end = new DateTime();
                            Logs.info(TAG, "[onHandleIntent] " + numbersStrictified +
                                    " numbers strictified in " + end.minus(start.getMillis()).getMillis() / 1000 + " seconds");
                        } else {
                            Logs.debug(TAG, "[onHandleIntent] Skipped : There is currently a contact merge in progress.. Delaying by 15 seconds.");
                            // 1000 * 15 = 15000 ms is added to the current wall-clock time to get
                            // the alarm's trigger time.
                            long timeToRunService = 1000 * 15;
                            AlarmUtils.activateAlarm(getApplicationContext(),
                                    AlarmUtils.AlarmType.START_CONTACT_STRICTIFY_SERVICE,
                                    System.currentTimeMillis() + timeToRunService);
                        }
                    } else {
                        Logs.debug(TAG, "[onHandleIntent] Skipped : Registration process not completed");
                    }
                } else {
                    Logs.debug(TAG, "[onHandleIntent] Skipped : Too early to check for strict phone numbers");
                }
            }
            else
            {
                Logs.debug(TAG, "[onHandleIntent] Skipped : Not primary device");
            }


        } catch (Exception e) {
            // Exceptions are handed to the handler and not rethrown, so the service ends normally
            // after the finally block runs.
            ExceptionsHandler.handle(e);
        } finally {
            ContactSyncUtils.setStrictifyDoing(getApplicationContext(), false);
        }
    }

    private static boolean canRunStrictifyService(Context context) {
        // The service may run only if ContactSyncUtils allows modification for this flag
        // combination and no sync is running; the skip log reports a false result as a merge in
        // progress.
        return ContactSyncUtils.canModifyContacts(context, false, false, true, false, false)
                && !ContactSyncUtils.isSyncDoing(context);
    }



    private int strictifyContacts()
    {
        Logs.debug(TAG, "[strictifyContacts]");

        // The four counters are only logged. The method returns just the count of strictified
        // numbers.
        int nbPhoneNumbersChecked      = 0;
        int nbPhoneNumbersStrictified  = 0;
        int nbContactsUpdated          = 0;
        int nbContactsChecked          = 0;

        // If the stored three-letter code is empty or equals the unknown country's code, all work
        // is skipped and the "ran" preference stays unset.
        String countryCodeA3 = SharedPrefs.getString(getApplicationContext(), "user_country_iso_code");
        if(!StringUtils.isNullOrEmpty(countryCodeA3) && !countryCodeA3.equalsIgnoreCase(SupportedCountries.unknownCountry.getISOA3Name()))
        {
            Logs.debug(TAG, "[strictifyContacts] User country ISO Code: " + countryCodeA3);
            SupportedCountry userCountry = SupportedCountries.getSupportedCountryByCountryIsoCode(getApplicationContext(), countryCodeA3);
            // The two-letter code is passed as the region when formatting each number to E.164.
            String countryCodeA2 = userCountry.getISOA2Name();

            PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();


                // The query returns contacts with an empty strict number, but each phone is
                // checked again below because a contact may already have some strict numbers
                // filled.
                List<Contact> contactList = contactRepository.getAllWithEmptyStrictPhoneNumber();

                for(Contact contact : contactList)
                {
                    if(contact != null && contact.phones != null)
                    {
                        nbContactsChecked++;

                        boolean modified = false;

                        for(ContactPhone contactPhone : contact.phones)
                        {
                            if(contactPhone != null && !StringUtils.isNullOrEmpty(contactPhone.phoneNumber))
                            {
                                nbPhoneNumbersChecked++;

                                // Only empty strict numbers are filled. The result of formatToE164
                                // is stored as it is, and modified is set whatever it returns.
                                if (StringUtils.isNullOrEmpty(contactPhone.strictPhoneNumber)) {

                                    contactPhone.strictPhoneNumber = PhoneUtils
                                            .formatToE164(contactPhone.phoneNumber, countryCodeA2, phoneUtil);

                                    modified = true;
                                    nbPhoneNumbersStrictified++;
                                }
                            }
                        }

                        // Each changed contact gets one update and one ContactSync record, even
                        // when several of its numbers changed; with two numbers filled,
                        // nbPhoneNumbersStrictified rises by 2 but nbContactsUpdated by 1.
                        if(modified)
                        {
                            contactRepository.update(contact);
                            contactSyncRepository.insert(ContactSync.update(contact));

                            nbContactsUpdated++;
                        }
                    }
                }

            // Check whether strictify has never completed before
            boolean firstTimeStrictifySinceInitialBackup;
            if (!Prefs.getBoolean(getApplicationContext(), "contacts_phone_strictify_service_ran")) {
                firstTimeStrictifySinceInitialBackup = true;
            } else {
                firstTimeStrictifySinceInitialBackup = false;
            }


            // If no contact changed, neither a merge nor a sync starts, but the preference is
            // still set below.
            if(nbContactsUpdated > 0)
            {
                // On the first strictify, merge contacts; otherwise just sync
                if(firstTimeStrictifySinceInitialBackup)
                {
                    Logs.debug(TAG, "[strictifyContacts] This is the first time we Strictify the contacts since initial backup + registration. Let's try to merge!");
                    Intent intentContactsMerge = new Intent(getApplicationContext(), ContactsMergeService.class);
                    startService(intentContactsMerge);
                } else
                {
                    SyncUtils.syncContactsNow(getApplicationContext());
                }
            }

            // This is set after any pass that had a country code, even one that updated nothing,
            // so later initial-run calls skip the service.
            Prefs.editBoolean(getApplicationContext(), "contacts_phone_strictify_service_ran", true);

            Logs.debug(TAG, "[strictifyContacts] numbers checked : " + nbPhoneNumbersChecked);
            Logs.debug(TAG, "[strictifyContacts] numbers strictified : " + nbPhoneNumbersStrictified);
            Logs.debug(TAG, "[strictifyContacts] contacts checked : " + nbContactsChecked);
            Logs.debug(TAG, "[strictifyContacts] contacts updated : " + nbContactsUpdated);

        }
        else
        {
            Logs.warn(TAG, "[strictifyContacts] Can't strictify contact phone numbers; user doesn't have a country code..");
        }

        // The result is 0 when the country code check fails.
        return nbPhoneNumbersStrictified;
    }


}
