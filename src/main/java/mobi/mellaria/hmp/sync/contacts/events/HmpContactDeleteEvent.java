package mobi.mellaria.hmp.sync.contacts.events;

/**
 * Carries only the contact id, not the contact itself.
 */
public class HmpContactDeleteEvent {
	private String contactId;

	public HmpContactDeleteEvent(String contactId) {
		this.contactId = contactId;
	}

	public String getContactId() {
		return contactId;
	}
}
