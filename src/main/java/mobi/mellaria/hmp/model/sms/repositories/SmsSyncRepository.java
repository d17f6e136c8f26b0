/*
 * Storage contract for SmsSync records: fetch one or all, insert, update, delete, or clear them.
 */
package mobi.mellaria.hmp.model.sms.repositories;

import java.util.List;

import mobi.mellaria.hmp.model.sms.SmsSync;

public interface SmsSyncRepository {

	public SmsSync get(String id);

	public List<SmsSync> getAll();

	public void insert(SmsSync sync);

	public void update(SmsSync sync);

	public void delete(SmsSync sync);

	public void empty();

}
