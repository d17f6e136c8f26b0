/*
 * Keeps one process-wide instance that wipes locally stored contacts, SMS messages and call logs.
 * For each kind it empties both the data repository and its sync repository, then posts a clear
 * event on the default EventBus. The six repositories are injected while the instance is built, so
 * they are usable only once the constructor has returned.
 */
package mobi.mellaria.hmp.sync.utils;

import android.content.Context;

import de.greenrobot.event.EventBus;

import javax.inject.Inject;

import mobi.mellaria.hmp.injects.GraphRetriever;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.sync.calllogs.events.CallLogsClearEvent;
import mobi.mellaria.hmp.sync.contacts.events.ContactsClearEvent;
import mobi.mellaria.hmp.sync.messages.events.SmsClearEvent;

public class SyncRepositoryUtils {

    private static SyncRepositoryUtils instance = null;
    private static final Object lock = new Object();

    @Inject protected ContactRepository contactRepository;
    @Inject protected ContactSyncRepository contactSyncRepository;
    @Inject protected SmsRepository smsRepository;
    @Inject protected SmsSyncRepository smsSyncRepository;
    @Inject protected CallLogRepository callLogRepository;
    @Inject protected CallLogSyncRepository callLogSyncRepository;

    public SyncRepositoryUtils(Context context) {
        // The @Inject fields stay null until this line runs. The inject adapter in this package
        // then sets them directly.
        GraphRetriever.from(context).inject(this);
    }

    /**
     * Only the first call's context is used. Every later call returns that same instance, whatever
     * context it passes.
     */
    public static synchronized SyncRepositoryUtils getInstance(Context context){
        synchronized (lock){
            if (instance == null){
                instance = new SyncRepositoryUtils(context);
            }
        }
        return instance;
    }

    public void cleanAllData() {
        // Each kind is emptied and announced before the next one starts. If an empty() call
        // throws, the remaining kinds are left untouched and their events are not posted.
        cleanContacts();
        cleanMessages();
        cleanCallLogs();
    }

    private void cleanContacts() {
        contactRepository.empty();
        contactSyncRepository.empty();
        EventBus.getDefault().post(new ContactsClearEvent());
    }

    private void cleanMessages() {
        smsRepository.empty();
        smsSyncRepository.empty();
        EventBus.getDefault().post(new SmsClearEvent());
    }

    private void cleanCallLogs() {
        callLogRepository.empty();
        callLogSyncRepository.empty();
        EventBus.getDefault().post(new CallLogsClearEvent());
    }

}
