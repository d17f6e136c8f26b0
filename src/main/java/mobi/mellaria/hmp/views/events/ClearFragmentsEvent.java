/*
 * An empty event type; subscribers match it by its class alone.
 */
package mobi.mellaria.hmp.views.events;

public class ClearFragmentsEvent {
}
