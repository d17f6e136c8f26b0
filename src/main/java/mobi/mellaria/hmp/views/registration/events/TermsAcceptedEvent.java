/*
 * Carries no fields, so subscribers can tell it apart only by its type.
 */
package mobi.mellaria.hmp.views.registration.events;

public class TermsAcceptedEvent {
}
