package mobi.mellaria.hmp.model.sms;

/**
 * this class represent a batch of one or more sms
 */
public class SmsBatch {

    /**
     * All fields start null. Batches are looked up by phoneNumber and text, and deleted by smsId.
     */
    public String smsId = null;
    public String phoneNumber = null;
    public String text = null;


    public SmsBatch() {

    }
}
