package mobi.mellaria.hmp.services.payloads;

/**
 * One SMS for SmsSenderService to send, as JSON: from this device, or from the SEND_SMS push
 * command.
 */
public class SmsSenderPayload {

    public String smsId;
    public String phoneNumber;
    public String text;
    public String contactId;
}
