package mobi.mellaria.hmp.sync.calllogs.events;

/**
 * Signifies that a clear was done on the call logs
 */
public class CallLogsClearEvent {

}
