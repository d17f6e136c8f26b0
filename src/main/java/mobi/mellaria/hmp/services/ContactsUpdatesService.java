/*
 * Keeps the app's stored contacts in step with the Android contacts provider. onHandleIntent sets
 * an "updates doing" flag and clears it in a finally block. It runs checkContactUpdates only on
 * the primary device, once the initial backup is done and nothing else is modifying contacts;
 * otherwise it reschedules itself by alarm or skips. checkContactUpdates compares each stored
 * contact with the provider rows under its lookup key. It deletes stored contacts that no longer
 * match any rows and rewrites changed ones, recording a ContactSync entry for each. If anything
 * changed, it then starts a contact sync and posts a ContactsReloadEvent.
 */
package mobi.mellaria.hmp.services;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import de.greenrobot.event.EventBus;

import java.util.List;
import java.util.UUID;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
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
import mobi.mellaria.hmp.utils.AlarmUtils;
import mobi.mellaria.hmp.utils.Devices;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.PhoneUtils;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.SupportedCountries;

import org.joda.time.DateTime;

public class ContactsUpdatesService extends BaseIntentService {
	private static final String	TAG	= "[ContactsUpdatesService]";

	public ContactsUpdatesService() {
		super("ContactsUpdatesService");
	}

	@Inject
	protected ContactRepository			contactRepository;

	@Inject
	protected ContactMergeRepository	contactMergeRepository;

	@Inject
	protected ContactSyncRepository		contactSyncRepository;

	@Override
	protected void onHandleIntent(Intent intent) {
		try {
			Logs.info(TAG, "[onHandleIntent]");

			// Set before any check, so the flag is raised even on runs that end up skipped; the
			// finally block always lowers it.
			ContactSyncUtils.setUpdatesDoing(getApplicationContext(), true);

			// Only the primary device has the right to manipulate the contacts
			if (Devices.isPrimary(getApplicationContext())) {
				if (SyncUtils.isInitialBackupDone(getApplicationContext())) {
					if (canRunUpdateService(getApplicationContext())) {
						DateTime before = new DateTime();
						int nbContacts = checkContactUpdates();
						DateTime after = new DateTime();
						// Elapsed seconds come from millisecond subtraction and integer division:
						// 2500 ms logs as 2.
						Logs.info(TAG, "[onHandleIntent] " + nbContacts + " updated " + after.minus(before.getMillis()).getMillis() / 1000 + " seconds");
					}
					else {
						Logs.debug(TAG, "[onHandleIntent] Skipped : Another service is already modifying contacts. Delaying for 15 seconds.");
						// Retries 15 000 ms, that is 15 s, after now; nothing else is done on this
						// run.
						long timeDelay = 15000L;
						long timeNow = System.currentTimeMillis();
						AlarmUtils.activateAlarm(getApplicationContext(), AlarmUtils.AlarmType.START_CONTACT_UPDATES_SERVICE, timeNow + timeDelay);
					}
				}
				else {
					Logs.debug(TAG, "[onHandleIntent] Skipped : Too early to check for contacts updates");
				}
			}
			else {
				Logs.debug(TAG, "[onHandleIntent] Skipped : not primary device");
			}

		}
		catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		finally {
			ContactSyncUtils.setUpdatesDoing(getApplicationContext(), false);
		}
	}

	private static boolean canRunUpdateService(Context context) {
		// Both conditions must hold: canModifyContacts must accept this flag combination, and no
		// contact sync may be in progress.
		return ContactSyncUtils.canModifyContacts(context, false, false, false, true, false) && !ContactSyncUtils.isSyncDoing(context);
	}

	@SuppressWarnings("deprecation")
	public int checkContactUpdates() {
		Logs.debug(TAG, "[checkContactUpdates]");
		DateTime before = new DateTime();
		int nbContact = 0;
		int nbContactDeleted = 0;
		int nbContactUpdated = 0;
		int nbDataRows = 0;

		int nbPhoneNumbersChecked = 0;
		int nbPhoneNumbersStrictified = 0;
		int nbPhoneNumbersCarriedOver = 0;

		boolean			shouldSync 			= false;
		Cursor 			cursor 			= null;
		ContentResolver	contentResolver = getContentResolver();

		String	countryCodeA3	= SharedPrefs.getString(getApplicationContext(), "user_country_iso_code");
		String	countryCodeA2 	= "";
		
		// When no country is saved, countryCodeA2 stays "" and is passed to the E.164 formatting
		// that way.
		if (!StringUtils.isNullOrEmpty(countryCodeA3)) {
			Logs.debug(TAG, "[checkNewContacts] User country ISO Code: " + countryCodeA3);
			SupportedCountry userCountry	= SupportedCountries.getSupportedCountryByCountryIsoCode(getApplicationContext(), countryCodeA3);
			countryCodeA2					= userCountry.getISOA2Name();
		}
		PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

		try {
			List<Contact>	contactList				= contactRepository.getAll();
			for (Contact repoContact : contactList) {
				if (repoContact == null) {
					Logs.warn(TAG, "[checkContactUpdates] Weird.. there is a null contact.");
					continue;
				}
				nbContact++;
				// Contacts without a native lookup key are neither deleted nor updated.
				if (StringUtils.isNullOrEmpty(repoContact.nativeLookupKey)) {
						Logs.debug(TAG, "[checkContactUpdates] Skipping contact without nativeLookupKey (internal-only contact); " + repoContact);
				}
				else {
					String where = ContactsContract.Data.LOOKUP_KEY + "=? AND " + Data.MIMETYPE 
										+ "=?";
					// The selection matches only rows of the phone MIME type for this lookup key.
					String[] selectionValues = new String[]{repoContact.nativeLookupKey + "", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE};
					// Sorting by display name fixes the row order, and with it the order of the
					// rebuilt phones list.
					String order = ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_PRIMARY + " ASC";
					String[] 	projection = new String[] { Data.CONTACT_ID, Data.LOOKUP_KEY,  Data.DISPLAY_NAME_PRIMARY, Data.STARRED, Data.MIMETYPE, Data.DATA1,
							Data.DATA2, Data.DATA_VERSION };

					try {
						// The same cursor variable is reused for every contact; the finally below
						// closes each one before the next query.
						cursor = contentResolver.query(Data.CONTENT_URI, projection, where, selectionValues, order);
						if (cursor == null) {
							// Jumping to the next contact from inside the try still runs the
							// finally, which is harmless with a null cursor.
							continue;
						}
						int cidIndex = cursor.getColumnIndexOrThrow(Data.CONTACT_ID);
						int nameIndex = cursor.getColumnIndexOrThrow(Data.DISPLAY_NAME_PRIMARY);
						int starredIndex = cursor.getColumnIndexOrThrow(Data.STARRED);
						int typeIndex = cursor.getColumnIndexOrThrow(Data.MIMETYPE);
						int data1index = cursor.getColumnIndexOrThrow(Data.DATA1);
						int data2index = cursor.getColumnIndexOrThrow(Data.DATA2);
						int lookupkeyindex = cursor.getColumnIndexOrThrow(Data.LOOKUP_KEY);
						int dataVersionIndex = cursor.getColumnIndexOrThrow(Data.DATA_VERSION);

						// Moves onto the first row. hasData is false when the result is empty.
						boolean hasData = cursor.moveToNext();

						// No matching phone rows counts as a deletion, so a contact whose phones
						// were all removed is also deleted here.
						if (cursor.getCount() < 1) {
							Logs.debug(TAG, "[checkContactUpdates] Deleting contact: " + repoContact);
							nbContactDeleted++;
							contactRepository.delete(repoContact);

							contactSyncRepository.insertOrReplace(ContactSync.delete(repoContact));
							shouldSync = true;
						}
						else {
							long id = cursor.getLong(cidIndex);
							Contact contact = new Contact();
							// The stored id and version are copied, so the equals check below
							// compares only native fields and child rows keep pointing at the
							// stored contact.
							contact.id = repoContact.id;
							contact.fullName = cursor.getString(nameIndex);
							contact.nativeId = id + "";
							contact.nativeLookupKey = cursor.getString(lookupkeyindex);
							contact.nativeVersion = cursor.getLong(dataVersionIndex) + "";
							contact.version = repoContact.version;

							if (cursor.getInt(starredIndex) == 1) {
								contact.isStarred = true;
							}
							else {
								contact.isStarred = false;
							}

							while (hasData) {
								nbDataRows++;
								String type = cursor.getString(typeIndex);
								if (type.equals(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE)) {
									ContactEmail contactEmail = new ContactEmail();
									// Each rebuilt row gets a fresh random id, so ids never carry
									// over from the stored rows.
									contactEmail.id = UUID.randomUUID().toString();
									contactEmail.contactId = contact.id;
									contactEmail.email = cursor.getString(data1index);
									contactEmail.title = ContactSyncUtils.getEmailTitleFromNativeType(cursor.getString(data2index));
									contact.emails.add(contactEmail);
								}
								else if (type.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
									String phoneNumber = cursor.getString(data1index);

									ContactPhone contactPhone = new ContactPhone();
									contactPhone.id = UUID.randomUUID().toString();
									contactPhone.contactId = contact.id;
									contactPhone.phoneNumber = phoneNumber;
									contactPhone.title = ContactSyncUtils.getPhoneTitleFromNativeType(cursor.getString(data2index));
									// Left empty here; it is filled further down, and only when
									// the phone list has changed.
									contactPhone.strictPhoneNumber = "";
									contact.phones.add(contactPhone);
								}
								hasData = cursor.moveToNext();
							}
							// If nothing differs, nothing is written and no ContactSync entry is
							// recorded for this contact.
							if (!repoContact.equals(contact)) {
								repoContact.fullName = contact.fullName;
								repoContact.isStarred = contact.isStarred;
								repoContact.nativeId = contact.nativeId;
								repoContact.nativeLookupKey = contact.nativeLookupKey;
								repoContact.nativeVersion = contact.nativeVersion;
								repoContact.emails = contact.emails;

								// When the phones are equal, the stored phones, strict numbers
								// included, are kept as they are.
								if (!repoContact.phonesEquals(contact.phones)) {
									for (ContactPhone contactPhone : contact.phones) {
										if (contactPhone != null && !StringUtils.isNullOrEmpty(contactPhone.phoneNumber)) {
											nbPhoneNumbersChecked++;
											// Carry over the strict number of an unchanged phone number
											if (repoContact.phones.contains(contactPhone)) {
												for (ContactPhone phone : repoContact.phones) {
													if (phone.phoneNumber.equalsIgnoreCase(contactPhone.phoneNumber)) {
														contactPhone.strictPhoneNumber = phone.strictPhoneNumber;
														nbPhoneNumbersCarriedOver++;
														break;
													}
												}
											}

											// Also covers a phone whose carried-over strict number
											// was empty, so every checked phone leaves with a
											// formatted value.
											if (StringUtils.isNullOrEmpty(contactPhone.strictPhoneNumber)) {
												contactPhone.strictPhoneNumber = PhoneUtils.formatToE164(contactPhone.phoneNumber, countryCodeA2, phoneUtil);
												nbPhoneNumbersStrictified++;
											}
										}
									}
									repoContact.phones = contact.phones;
								}

								nbContactUpdated++;

								contactRepository.update(repoContact);
								contactSyncRepository.insert(ContactSync.update(repoContact));
								shouldSync = true;
							}
						}
					}
					catch (Exception e) {
						// A failure on one contact is handled here and the loop goes on to the
						// next; counters already incremented for it stay counted.
						ExceptionsHandler.handle(e);
					}
					finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}

			// sync
			if (shouldSync) {
				// Runs once after the loop, and only if at least one contact was deleted or
				// updated.
				SyncUtils.syncContactsNow(getApplicationContext());
				EventBus.getDefault().post(new ContactsReloadEvent());
			}
		}
		catch (Exception e) {
			ExceptionsHandler.handle(e);
		}
		Logs.debug(TAG, "[checkContactUpdates] contacts checked : " + nbContact);
		Logs.debug(TAG, "[checkContactUpdates] contacts deleted : " + nbContactDeleted);
		Logs.debug(TAG, "[checkContactUpdates] contacts updated : " + nbContactUpdated);
		Logs.debug(TAG, "[checkContactUpdates] phone numbers checked : " + nbPhoneNumbersChecked);
		Logs.debug(TAG, "[checkContactUpdates] phone numbers carried over : " + nbPhoneNumbersCarriedOver);
		Logs.debug(TAG, "[checkContactUpdates] phone numbers strictified : " + nbPhoneNumbersStrictified);
		Logs.debug(TAG, "[checkContactUpdates] contacts data rows: " + nbDataRows);
		DateTime after = new DateTime();
		Logs.info(TAG, "[checkContactUpdates] Executed in " + after.minus(before.getMillis()).getMillis() / 1000 + " seconds");

		// Returns only the number of updated contacts; deletions are logged but not included.
		return nbContactUpdated;
	}
}
