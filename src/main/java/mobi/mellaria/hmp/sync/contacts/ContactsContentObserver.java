package mobi.mellaria.hmp.sync.contacts;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import de.greenrobot.event.EventBus;

import java.util.UUID;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.base.BaseContentObserver;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactEmail;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.ContactSync;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.model.supportedcountry.SupportedCountry;
import mobi.mellaria.hmp.sync.SyncUtils;
import mobi.mellaria.hmp.sync.contacts.events.ContactsReloadEvent;
import mobi.mellaria.hmp.sync.utils.ContactSyncUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.PhoneUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.SupportedCountries;

import org.joda.time.DateTime;

/**
 * Watches the contacts provider and copies contacts that are not yet known into the local
 * database. Only one instance exists, and it acts only on the primary device once the initial
 * backup is done.
 */
public class ContactsContentObserver extends BaseContentObserver {

	/** Singleton instance */
	private static ContactsContentObserver instance = null;

	private static final String TAG = "[ContactsContentObserver]";

	private Context context;

	@Inject
	protected ContactRepository contactRepository;

	@Inject
	protected ContactMergeRepository contactMergeRepository;

	@Inject
	protected ContactSyncRepository contactSyncRepository;

	private ContactsContentObserver(Context context) {
		super(context, null);
		this.context = context;
	}

	/**
	 * Not synchronized. The context of the first call is kept, and later calls ignore their
	 * argument.
	 */
	public static ContactsContentObserver getInstance(Context context) {
		if (instance == null) {
			instance = new ContactsContentObserver(context);
		}
		return instance;
	}

	@Override
	public boolean deliverSelfNotifications() {
		return false;
	}

	/**
	 * A change has happened to the contacts, we need to look at what has
	 * changed, and synchronize the list
	 * 
	 * @see android.database.ContentObserver#onChange(boolean)
	 */
	@Override
	public void onChange(boolean selfChange) {
		try {

			Logs.info(TAG, "[onChange] Change detected, searching for new contacts");

			// Raised before any check so other code sees the observer as busy. The finally block
			// clears it even on early exit or exception.
			ContactSyncUtils.setObserverDoing(context, true);

			// We only take actions on primary device
			if (Devices.isPrimary(context)) {

				// Do we have an initial backup ?
				if (SyncUtils.isInitialBackupDone(context)) {

					// Can we run a content observer ?
					// and that no sync is already running
					if (ContactsContentObserver.canRunObserver(context)) {

						// Everything seems ok, we are going to search for new
						// contacts
						checkNewContacts();

					} else {
						Logs.warn(TAG, "[onChange] Can't look at changes, another service that modifies contacts is already running");
					}

				} else {
					Logs.debug(TAG, "[onChange] Too early to search for new contacts");
				}
			} else {
				Logs.debug(TAG, "[onChange] Device is not primary");
			}

		} catch (Exception e) {
			ExceptionsHandler.handle(e);
		} finally {
			ContactSyncUtils.setObserverDoing(context, false);
		}
	}

	/**
	 * Is it OK to run the content observer at the moment ?
	 */
	private static boolean canRunObserver(Context context) {
		// Refused while a contact sync is running or while canModifyContacts denies the change.
		return ContactSyncUtils.canModifyContacts(context, false, false, false, false, true) && !ContactSyncUtils.isSyncDoing(context);
	}

	/**
	 * Verifies that we have all the contacts in the local database
	 */
	public int checkNewContacts() {

		Logs.debug(TAG, "[checkNewContacts]");

		DateTime before = new DateTime();

		int nbContact = 0;
		int nbContactSkipped = 0;
		int nbContactNew = 0;
		int nbDataRows = 0;
		boolean shouldSync = false;

		Cursor cursor = null;

		// Get user country code
		String userSelectedCountryCode = SharedPrefs.getString(context, "user_country_iso_code");
		String deviceCountryCodeA2 = "";

		// With no stored country, deviceCountryCodeA2 stays empty for phone formatting.
		if (userSelectedCountryCode != null && !StringUtils.isNullOrEmpty(userSelectedCountryCode)) {
			SupportedCountry userSelectedCountry = SupportedCountries.getSupportedCountryByCountryIsoCode(context, userSelectedCountryCode);
			deviceCountryCodeA2 = userSelectedCountry.getISOA2Name();
		}

		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		try {

			// Obtain the contacts along with all the data rows of each contact
			cursor = ContactSyncUtils.getViewContacts(context, true);

			if (cursor == null) {
				return 0;
			}

			// get columns number ids
			int cidIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.CONTACT_ID);
			int nameIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.DISPLAY_NAME);
			int starredIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.STARRED);
			int mimeTypeIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.MIMETYPE);
			int dataIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA1);
			int typeDataIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA2);
			int nativeLookupKeyIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.LOOKUP_KEY);
			int nativeVersionIndex = cursor.getColumnIndexOrThrow(ContactsContract.Data.DATA_VERSION);

			// Rows of one contact are assumed to be adjacent. The inner loop relies on that order
			// to gather all of a contact's data rows.
			boolean hasRow = cursor.moveToNext();

			Logs.info(TAG, "[checkNewContacts] Count: " + cursor.getCount());

			// loop on contacts
			while (hasRow) {

				int position = cursor.getPosition();

				try {

					nbContact++;

					boolean hasPhoneOrEmail = false;

					long cid = cursor.getLong(cidIndex);

					String nativeLookupKey = cursor.getString(nativeLookupKeyIndex);

					String name = cursor.getString(nameIndex);

					// A contact is new only if its lookup key is absent from both the contact and
					// merge repositories.
					boolean isNewContact = (!contactRepository.existsByNativeLookupKey(nativeLookupKey) && !contactMergeRepository
							.existsByNativeLookupKey(nativeLookupKey));

					if (isNewContact) {
						Logs.info(TAG, "[checkNewContacts] We have a new contact..! (id: " + cid + ", name: " + name + ", nativeLookupKey: "
								+ nativeLookupKey + ")");
					} else {
						// Already known contact, go to the next row
						hasRow = cursor.moveToNext();
						// This advances a single row, so each further row of the same known
						// contact repeats the lookup and increments nbContact.
						continue;
					}

					// create the new contact in local db
					Contact contact = new Contact();
					contact.id = UUID.randomUUID().toString();
					contact.fullName = name;
					contact.nativeId = "" + cid;
					contact.nativeLookupKey = nativeLookupKey;
					contact.nativeVersion = "" + cursor.getLong(nativeVersionIndex);
					contact.version = DateTime.now().getMillis();
					// STARRED holds 1 for starred contacts; any other value reads as not starred.
					contact.isStarred = (cursor.getInt(starredIndex) == 1) ? true : false;

					// add contact data
					long xcid = cid;

					// loop on data of this contact
					while (xcid == cid && hasRow) {

						nbDataRows++;

						String mimeType = cursor.getString(mimeTypeIndex);

						if (mimeType.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
							// email
							ContactEmail contactEmail = new ContactEmail();
							contactEmail.id = UUID.randomUUID().toString();
							contactEmail.contactId = contact.id;
							contactEmail.email = cursor.getString(dataIndex);
							contactEmail.title = ContactSyncUtils.getEmailTitleFromNativeType(cursor.getString(typeDataIndex));
							contact.emails.add(contactEmail);

							hasPhoneOrEmail = true;

						} else if (mimeType.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
							// phone
							String phoneNationalNumber = cursor.getString(dataIndex);

							ContactPhone contactPhone = new ContactPhone();
							contactPhone.id = UUID.randomUUID().toString();
							contactPhone.contactId = contact.id;
							contactPhone.phoneNumber = phoneNationalNumber;
							contactPhone.title = ContactSyncUtils.getPhoneTitleFromNativeType(cursor.getString(typeDataIndex));

							// Numbers are normalized to E.164, using the stored country as the
							// default region for numbers with no prefix.
							contactPhone.strictPhoneNumber = PhoneUtils.formatToE164(phoneNationalNumber, deviceCountryCodeA2, phoneUtil);

							contact.phones.add(contactPhone);

							hasPhoneOrEmail = true;
						}

						hasRow = cursor.moveToNext();

						// check if we still on same contact
						if (hasRow) {
							// xcid is read only when a row exists. Otherwise the false hasRow ends
							// both loops.
							xcid = cursor.getLong(cidIndex);
						}

					}

					// only save it if it has phone or email
					if (hasPhoneOrEmail) {

						nbContactNew++;

						shouldSync = true;

						Logs.info(TAG, "[checkNewContacts] New Contact! (id: " + cid + ", name: " + name + ", nativeLookupKey: " + nativeLookupKey + ")");

						contactRepository.insert(contact);
						// Each new contact also gets a ContactSync record, alongside the contact
						// itself.
						contactSyncRepository.insert(ContactSync.create(contact));

					} else {
						nbContactSkipped++;
					}

				} catch (Exception contactNotUnderstandable) {
					// A failure on one contact is handled, and the outer loop goes on, past the
					// row it failed on if the cursor had not moved yet.
					ExceptionsHandler.handle(contactNotUnderstandable);
					if (cursor.getPosition() == position) hasRow = cursor.moveToNext();
				}

			} // loop (has row)

			// The sync and reload event fire once per scan, and only if at least one contact was
			// saved.
			if (shouldSync) {
				// we have a new contact, launch sync
				SyncUtils.syncContactsNow(context);
				EventBus.getDefault().post(new ContactsReloadEvent());
			}

		} catch (Exception e) {
			ExceptionsHandler.handle(e);

		} finally {

			// ensure that we close the cursor
			if (cursor != null)
				cursor.close();
		}

		Logs.debug(TAG, "[checkNewContacts] contacts checked : " + nbContact);
		Logs.debug(TAG, "[checkNewContacts] contacts new : " + nbContactNew);
		Logs.debug(TAG, "[checkNewContacts] contacts skipped : " + nbContactSkipped);
		Logs.debug(TAG, "[checkNewContacts] contacts data rows: " + nbDataRows);

		DateTime after = new DateTime();

		// Integer division truncates, so 1999 ms logs as 1 second.
		long secondsToExecute = after.minus(before.getMillis()).getMillis() / 1000;
		Logs.info(TAG, "[checkNewContacts] Executed in " + secondsToExecute + " seconds");

		// The count includes rows of known contacts, which are counted one by one. It is 0 when no
		// cursor was returned.
		return nbContact;

	}
}
