package mobi.mellaria.hmp.sync.contacts.events;

/**
 * Carries no data; the event type alone is the signal.
 */
public class ContactsClearEvent {
}
