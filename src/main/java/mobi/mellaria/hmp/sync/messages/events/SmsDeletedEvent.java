/*
 * Holds a deleted SMS's id and, when known, a string that is either a contact id or a phone
 * number.
 */
package mobi.mellaria.hmp.sync.messages.events;

public class SmsDeletedEvent {

	private String smsId;
	private String contactIdOrPhoneNumber;

	/**
	 * Leaves the second field null, so callers of getContactIdOrPhoneNumber must handle null.
	 */
	public SmsDeletedEvent(String smsId) {
		this.smsId = smsId;
		this.contactIdOrPhoneNumber = null;
	}

	public SmsDeletedEvent(String smsId, String contactIdOrPhoneNumber) {
		this.smsId = smsId;
		this.contactIdOrPhoneNumber = contactIdOrPhoneNumber;
	}

	public String getSmsId() {
		return smsId;
	}

	public String getContactIdOrPhoneNumber() {
		return contactIdOrPhoneNumber;
	}
}
