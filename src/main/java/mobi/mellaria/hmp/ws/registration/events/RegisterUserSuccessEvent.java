/*
 * Posted after a sign-up succeeds and its session has been saved.
 */
package mobi.mellaria.hmp.ws.registration.events;

/**
 * Carries no data; subscribers react to the event type alone.
 */
public class RegisterUserSuccessEvent {
    public RegisterUserSuccessEvent(){super();}
}
