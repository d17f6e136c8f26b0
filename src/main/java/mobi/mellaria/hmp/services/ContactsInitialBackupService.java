package mobi.mellaria.hmp.services;

import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import javax.inject.Inject;

import mobi.mellaria.hmp.Prefs;
import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactEmail;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.sync.contacts.events.ContactsClearEvent;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.PhoneUtils;

import org.joda.time.DateTime;

/**
 * Copies the device's contacts into the local repositories once, then starts ContactsMergeService.
 * The static instance lets other code reach stop() while a backup is running.
 */
public class ContactsInitialBackupService extends BaseIntentService {

    private static final String TAG = "[ContactsInitialBackupService]";

    private static ContactsInitialBackupService instance;

    @Inject
    protected ContactRepository contactRepository;
    @Inject
    protected ContactMergeRepository contactMergeRepository;
    @Inject
    protected ContactSyncRepository contactSyncRepository;

    private volatile boolean shouldStopNow;

    public ContactsInitialBackupService() {
        super("ContactsInitialBackupService");
        // Set here so getInstance() returns this service as soon as it is built. onDestroy()
        // clears it again.
        instance = this;
        this.shouldStopNow = false;
    }

    public static ContactsInitialBackupService getInstance() {
        return instance;
    }

    @Override
    protected void onHandleIntent(Intent workIntent) {
        try {
            Logs.info(TAG, "[onHandleIntent]");
            // Set that we are doing a backup
            ContactSyncUtils.setInitialBackupDoing(getApplicationContext(), true);

            // Remove previous contacts
            contactRepository.empty();
            contactSyncRepository.empty();
            // Posted only after both repositories are empty, so listeners never see contacts
            // without their sync records.
            EventBus.getDefault().post(new ContactsClearEvent());

            // Time
            DateTime before = new DateTime();

            // Do backup
            int nbContacts = retrieveContacts();

            // Debug time
            DateTime after = new DateTime();
            // Subtracting the start millis leaves the elapsed millis. Integer division truncates,
            // so 2500 ms logs as 2 seconds.
            Logs.info(TAG, "[onHandleIntent] Inserted " + nbContacts + " contacts in " + after.minus(before.getMillis()).getMillis() / 1000 + " seconds");

            // Mark backup as done, unless stop() cut it short: the next start then makes it again
            if (!shouldStopNow) ContactSyncUtils.setInitialBackupDone(getApplicationContext(), true);
            // "Done" is set before "doing" is cleared, so at no point are both flags false after a
            // successful run.
            ContactSyncUtils.setInitialBackupDoing(getApplicationContext(), false);

            // Run the merge service
            Intent intentContactsMerge = new Intent(getApplicationContext(), ContactsMergeService.class);
            // The merge service starts only after the backup is marked done. A failure or a stop
            // above skips it.
            if (!shouldStopNow) startService(intentContactsMerge);
        } catch (Exception e) {
            // Stop service doing
            ContactSyncUtils.setInitialBackupDoing(getApplicationContext(), false);
            ExceptionsHandler.handle(e);
        }

        stopSelf();
    }

    /**
     * Retrieve contacts phones, emails and full name
     *
     * @return the number of contacts stored
     */
    public int retrieveContacts() {
        Logs.info(TAG, "[retrieveContacts] init");

        int nbContact = 0;
        int nbContactSkipped = 0;
        int nbDataRows = 0;
        Cursor cursor = null;

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        try {
            cursor = ContactSyncUtils.getViewContacts(getApplicationContext());

            if (cursor == null) {
                // With no cursor, a delayed sync is scheduled and nothing is read.
                ContactSyncUtils.delaySync(getApplicationContext());
                return 0;
            }

            final int COL_IDX_CONTACT_ID = cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID);
            final int COL_IDX_DISPLAY_NAME = cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);
            final int COL_IDX_STARRED = cursor.getColumnIndexOrThrow(ContactsContract.Data.STARRED);
            final int COL_IDX_MIMETYPE = cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE);
            final int COL_IDX_DATA1 = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1);
            final int COL_IDX_DATA2 = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA2);
            final int COL_IDX_LOOKUP_KEY = cursor.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY);
            final int COL_IDX_DATA_VERSION = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA_VERSION);

            // On remplace la boucle pour chaque contact par une boucle pour chaque ligne, un contact
            // pouvant être présent sur plusieurs lignes
            // Et on suppose que les contact_id vont se suivre.
            boolean hasData = cursor.moveToNext();
            // The total is in data rows, not contacts. Three contacts with 2, 1 and 4 rows give 7.
            Prefs.editInt(getApplicationContext(), "contacts_initial_backup_nb_total", cursor.getCount());
            Logs.info(TAG, "[retrieveContacts] CONTACTS_INITIAL_BACKUP_NB_TOTAL: " + cursor.getCount());
            // The stop request is checked only between contacts, so the contact being read is
            // always finished first.
            while (hasData && !shouldStopNow) {
                // anchor is the id of the first row for a user
                long anchor = -1;
                try {
                    boolean hasEmailOrPhone;

                    // Counted before parsing, so a contact that throws still counts toward the
                    // total.
                    nbContact++;

                    anchor = cursor.getLong(COL_IDX_CONTACT_ID);
                    hasEmailOrPhone = false;

                    // Create contact with basic data
                    Contact contact = new Contact();
                    contact.id = UUID.randomUUID().toString();
                    contact.fullName = cursor.getString(COL_IDX_DISPLAY_NAME);
                    contact.nativeId = anchor + "";
                    contact.nativeLookupKey = cursor.getString(COL_IDX_LOOKUP_KEY);
                    contact.nativeVersion = cursor.getLong(COL_IDX_DATA_VERSION) + "";
                    // The local version is the creation time in millis, not the native
                    // DATA_VERSION.
                    contact.version = DateTime.now().getMillis();
                    if (cursor.getInt(COL_IDX_STARRED) == 1)
                        contact.isStarred = true;
                    else
                        contact.isStarred = false;

                    // Now the emails and phones
                    // Go through records till the contact id changes
                    long currentContactId = anchor;
                    // This leaves the cursor on the first row of the next contact, which the outer
                    // loop then uses as its anchor.
                    while (currentContactId == anchor && hasData) {
                        nbDataRows++;
                        // get the mimetype of the row
                        String mimetype = cursor.getString(COL_IDX_MIMETYPE);

                        if (mimetype.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
                            String email = cursor.getString(COL_IDX_DATA1);
                            String type = ContactSyncUtils.getEmailTitleFromNativeType(cursor.getString(COL_IDX_DATA2));
                            ContactEmail contactEmail = new ContactEmail();
                            contactEmail.id = UUID.randomUUID().toString();
                            contactEmail.contactId = contact.id;
                            contactEmail.email = email;
                            contactEmail.title = type;

                            // Insert into contact
                            contact.emails.add(contactEmail);

                            hasEmailOrPhone = true;
                        } else if (mimetype.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
                            // Pareil que mail sauf que les type sont dans ContactsContract.CommonDataKinds.Phone
                            String phoneNumber = cursor.getString(COL_IDX_DATA1);
                            String type = ContactSyncUtils.getPhoneTitleFromNativeType(cursor.getString(COL_IDX_DATA2));

                            ContactPhone contactPhone = new ContactPhone();
                            contactPhone.id = UUID.randomUUID().toString();
                            contactPhone.contactId = contact.id;
                            contactPhone.phoneNumber = phoneNumber;
                            contactPhone.title = type;
                            // The raw number is kept as entered. The E.164 form is stored
                            // alongside it for matching.
                            contactPhone.strictPhoneNumber = PhoneUtils.formatToE164NoCountry(phoneNumber, phoneUtil);

                            // Insert into contact
                            contact.phones.add(contactPhone);

                            hasEmailOrPhone = true;
                        }
                        // If there is no data left, the call to moveToNext() will return false
                        hasData = cursor.moveToNext();
                        if (hasData) {
                            // Read only after a successful move, because reading a column past the
                            // last row would throw.
                            currentContactId = cursor.getLong(COL_IDX_CONTACT_ID);
                        }
                    }

                    // Progress in rows consumed so far. With the example above it reads 2, 3, then
                    // 7.
                    Prefs.editInt(getApplicationContext(), "contacts_initial_backup_nb_current", nbDataRows);
                    // If contact has no email or phone, skip him
                    if (hasEmailOrPhone) {
                        // Enregistrement du contact en bdd
                        contactRepository.insert(contact);
                        contactSyncRepository.insert(ContactSync.create(contact));
                    } else {
                        nbContactSkipped++;
                    }
                } catch (Exception contactNotUnderstandable) {
                    // A failing contact is logged and its remaining rows skipped, so the rest of
                    // the address book is still read.
                    ExceptionsHandler.handle(contactNotUnderstandable);
                    while (hasData && cursor.getLong(COL_IDX_CONTACT_ID) == anchor) hasData = cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            // Rethrown: onHandleIntent logs it, and a partial backup is not marked done.
            throw e;
        } finally {
            if (cursor != null) {
                // Closed on every path, including a stop request or an exception.
                cursor.close();
            }
        }


        if (shouldStopNow) {
            Logs.warn(TAG, "[retrieveContacts] stopped ");
        } else {
            Logs.debug(TAG, "[retrieveContacts] contacts total : " + nbContact);
            Logs.debug(TAG, "[retrieveContacts] contacts skipped : " + nbContactSkipped);
            Logs.debug(TAG, "[retrieveContacts] contacts data rows: " + nbDataRows);
        }

        // The total is overwritten with the rows actually processed, so after a stop it matches
        // the progress value.
        Prefs.editInt(getApplicationContext(), "contacts_initial_backup_nb_total", nbDataRows);

        // Only stored contacts are counted. Skipped ones are excluded.
        return nbContact - nbContactSkipped;
    }

    public void stop() {
        // This is only a request. The loop in retrieveContacts() ends after the current contact.
        this.shouldStopNow = true;
    }

    @Override
    public void onDestroy() {
        instance = null;
        // Reset so a later instance does not inherit a pending stop.
        this.shouldStopNow = false;
        super.onDestroy();
    }
}
