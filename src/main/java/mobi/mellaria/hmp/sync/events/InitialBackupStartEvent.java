package mobi.mellaria.hmp.sync.events;

/**
 * Carries no data; the event type alone is the signal.
 */
public class InitialBackupStartEvent {
}
