package mobi.mellaria.hmp.services.payloads;

/**
 * Parameters of the CUSTOM_NOTIFICATION push command, as JSON.
 */
public class GcmCustomNotificationPayload {

    public String title;
    public String text;
}
