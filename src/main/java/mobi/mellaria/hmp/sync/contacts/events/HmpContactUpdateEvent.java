package mobi.mellaria.hmp.sync.contacts.events;

import mobi.mellaria.hmp.model.contact.HmpContact;

/**
 * Carries the whole contact object rather than only its id.
 */
public class HmpContactUpdateEvent {
	private HmpContact hmpContact;

	public HmpContactUpdateEvent(HmpContact hmpContact) {
		this.hmpContact = hmpContact;
	}

	public HmpContact getHmpContact() {
		return hmpContact;
	}
}
