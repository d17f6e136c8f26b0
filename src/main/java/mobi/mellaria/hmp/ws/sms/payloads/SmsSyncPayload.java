/*
 * Holds a lastUpdated string and a list of SmsSync rows, both null until assigned.
 */
package mobi.mellaria.hmp.ws.sms.payloads;

import java.util.List;

import mobi.mellaria.hmp.model.sms.SmsSync;

public class SmsSyncPayload {

    public String lastUpdated = null;
    public List<SmsSync> rows = null;

}
