/*
 * Plain data holder that carries a single GCM id string.
 */
package mobi.mellaria.hmp.ws.device.payloads;

public class NotifyGCMIdPayload {

    public String gcmId;
}
