/*
 * Carries no fields; receiving an instance of this type is itself the whole signal.
 */
package mobi.mellaria.hmp.sync.messages.events;

public class SmsClearEvent {

	public SmsClearEvent() {
	}
}
