/*
 * Implements the SMS repository by passing almost every call straight to the SmsDB singleton.
 * insert and update add replace and upsert behaviour keyed on the sms id. Because SmsDB comes from
 * getInstance, the user and device ids set here go to that shared instance and are not kept in
 * this class.
 */
package mobi.mellaria.hmp.model.sms.repositories;

import android.content.Context;

import java.util.LinkedHashMap;
import java.util.List;

import mobi.mellaria.hmp.model.sms.Sms;
import mobi.mellaria.hmp.repositories.db.SmsDB;
import mobi.mellaria.hmp.utils.Logs;

public class SmsRepositoryDB implements SmsRepository {

	SmsDB dataSource = null;

	public SmsRepositoryDB(Context context) {
		this.dataSource = SmsDB.getInstance(context);
	}

	@Override
	public Sms get(String id) {
		return this.dataSource.get(id);
	}

	@Override
	public Sms getFromNativeId(String nativeId) {
		return this.dataSource.getFromNativeId(nativeId);
	}

	@Override
	public void setUserId(String userId) {
		this.dataSource.setUserId(userId);
	}

	@Override
	public void setDeviceId(String deviceId) {
		this.dataSource.setDeviceId(deviceId);
	}

	@Override
	public List<Sms> getThreads() {
		// Each thread is represented by its first sms, as SmsDB returns them.
		return this.dataSource.getFirstSmsesOfThreads();
	}

	@Override
	public List<Sms> getFirstMessageOfMellariaThreads() {
		return this.dataSource.getFirstSmsesOfMellariaThreads();
	}

	@Override
	public List<Sms> getLatestSmsesOfMellariaUsers() {
		return this.dataSource.getLatestSmsesOfMellariaUsers();
	}

	@Override
	public List<Sms> getLatestSmsesOfMellariaUsersPlusOtherMellariaMessages() {
		return this.dataSource.getLatestSmsesOfMellariaUsersPlusOtherMellariaMessages();
	}

	@Override
	public List<Sms> getThreadByContactId(String contactId) {
		return this.dataSource.getThreadByContactId(contactId);
	}

	@Override
	public List<Sms> getThreadByPhoneNumber(String phoneNumber) {
		return this.dataSource.getThreadByPhoneNumber(phoneNumber);
	}

	@Override
	public int getUnreadCount() {
		return this.dataSource.getUnreadCount();
	}

	@Override
	public int getUnreadInternalCount() {
		return this.dataSource.getUnreadInternalCount();
	}

    @Override
    public int getUnreadCountForContact(String contactId) {
        return this.dataSource.getUnreadCountForContact(contactId);
    }

	@Override
	public int getUnreadInternalCountForContact(String contactId) {
		return this.dataSource.getUnreadInternalCountForContact(contactId);
	}

    @Override
    public LinkedHashMap<String, Integer> getMessageCountPerContact() {
        return dataSource.getMessageCountPerContact();
    }

    @Override
	public List<Sms> getRecentUnreads() {
		return this.dataSource.getRecentUnreads();
	}

	@Override
	public List<Sms> getRecentUnreadsInternal() {
		return this.dataSource.getRecentUnreadsInternal();
	}

	@Override
	public List<Sms> getAll() {
		return this.dataSource.getAll();
	}

	@Override
	public void insert(Sms sms) {
		// delete if exists
		if (this.dataSource.exists("id", sms.id)) {
			// Deleting an existing row first makes insert act as a replace. Inserting the same id
			// twice leaves one row that holds the later values.
			this.dataSource.delete(sms.id);
		}
		this.dataSource.insert(sms);
	}

	@Override
	public void update(Sms sms) {
        if (this.dataSource.exists("id", sms.id)) {
			// The row is found by its id, the same key that insert and delete use.
			this.dataSource.update(sms, sms.id);
        } else {
			Logs.debug("[SMS][REPOSITORY][UPDATE] Sms doesn't exists, inserting it");
			Logs.debug(sms.toString());
			// A missing row falls through to insert, so update works as an upsert. insert's own
			// exists check then finds nothing and inserts directly.
			insert(sms);
		}
	}

	@Override
	public void delete(Sms sms) {
		// Only sms.id is used here. deleteById below gives the same result from a bare id.
		this.dataSource.delete(sms.id);
	}

    @Override
    public void deleteById(String smsId) {
        this.dataSource.delete(smsId);
    }
	@Override
	public void empty() {
		Logs.debug("[SMS][REPOSITORY] empty()");
		this.dataSource.empty();
	}

}
