/*
 * Request body holding one status string, preset to "SENT_FROM_DEVICE".
 */
package mobi.mellaria.hmp.ws.sms.payloads;

public class SmsBatchPayload {
    public String status = "SENT_FROM_DEVICE";
}
