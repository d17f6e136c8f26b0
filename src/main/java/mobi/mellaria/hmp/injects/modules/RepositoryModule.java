/*
 * Supplies the nine repository interfaces, each backed by its DB class built from the shared
 * static Context. Callers must assign context before the graph first asks for any repository,
 * because the Context read at that moment is passed into each constructor.
 */
package mobi.mellaria.hmp.injects.modules;

import android.content.Context;

import dagger.Module;
import dagger.Provides;

import javax.inject.Singleton;

import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepositoryDB;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepositoryDB;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepositoryDB;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepositoryDB;
import mobi.mellaria.hmp.model.contact.repositories.HmpContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.HmpContactRepositoryDB;
import mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepositoryDB;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepositoryDB;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepositoryDB;

/**
 * library true lets the graph accept this module even when some of its repositories are never
 * injected.
 */
@Module(
        library = true
)
public class RepositoryModule {

    /** static {@link Context} object. When use this module, need provide a context for repositories */
    public static Context context;

    @Provides
    @Singleton
    CallLogRepository getCallLogRepository() { return new CallLogRepositoryDB(context); }

    @Provides
    @Singleton
    CallLogSyncRepository getCallLogSyncRepository() {
        return new CallLogSyncRepositoryDB(context);
    }

    /**
     * If context is still null when this runs, the repository is constructed with null; nothing
     * here checks for it.
     */
    @Provides
    @Singleton
    ContactRepository getContactRepository() { return new ContactRepositoryDB(context); }

    @Provides
    @Singleton
    ContactMergeRepository getContactMergeRepository() { return new ContactMergeRepositoryDB(context); }

    @Provides
    @Singleton
    ContactSyncRepository getContactSyncRepository() {
        return new ContactSyncRepositoryDB(context);
    }

    /**
     * Each method creates a fresh object on every direct call; only calls through the graph share
     * one instance.
     */
    @Provides
    @Singleton
    SmsRepository getSmsRepository() { return new SmsRepositoryDB(context); }

    @Provides
    @Singleton
    SmsSyncRepository getSmsSyncRepository() { return new SmsSyncRepositoryDB(context); }

    @Provides
    @Singleton
    SmsBatchRepository getSmsBatchRepository() { return new SmsBatchRepositoryDB(context); }

    /**
     * Takes no parameters, like every method here, so the graph needs no other bindings to build
     * it.
     */
    @Provides
    @Singleton
    HmpContactRepository getHmpContactRepository() {return new HmpContactRepositoryDB(context);}
}
