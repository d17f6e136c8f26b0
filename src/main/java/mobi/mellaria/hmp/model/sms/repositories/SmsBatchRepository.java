/*
 * Storage contract for SMS batches: look one up by phone number and text, add one, remove one, or
 * clear all.
 */
package mobi.mellaria.hmp.model.sms.repositories;

import mobi.mellaria.hmp.model.sms.SmsBatch;

public interface SmsBatchRepository {

    public SmsBatch get(String phoneNumber, String text);

    public void insert(SmsBatch smsBatch);

    public void delete(SmsBatch smsBatch);

    public void empty();
}
