/*
 * Fills the six repository fields of an existing SyncRepositoryUtils from the Dagger 1 object
 * graph. The linker first calls attach to resolve a binding for each repository key. Then
 * getDependencies reports those bindings so the graph can link them, and only after that can
 * injectMembers read a value from each. The bindings live in fields shared by these three steps,
 * so calling injectMembers before attach would find them null.
 */
package mobi.mellaria.hmp.sync.utils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;

public final class SyncRepositoryUtils$$InjectAdapter extends Binding<SyncRepositoryUtils> implements MembersInjector<SyncRepositoryUtils> {
  private Binding<ContactRepository> contactRepository;
  private Binding<ContactSyncRepository> contactSyncRepository;
  private Binding<SmsRepository> smsRepository;
  private Binding<SmsSyncRepository> smsSyncRepository;
  private Binding<CallLogRepository> callLogRepository;
  private Binding<CallLogSyncRepository> callLogSyncRepository;

  public SyncRepositoryUtils$$InjectAdapter() {
    // A null provide key plus a members key makes this a binding that only fills fields of an
    // instance built elsewhere, since SyncRepositoryUtils is built with a Context and injects
    // itself. It is not a singleton, and SyncRepositoryUtils is named as the class requiring it.
    super(null, "members/mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils", false, mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    // Each key is the fully qualified type name, and SyncRepositoryUtils is passed as the
    // requester. The casts are unchecked because requestBinding hands back a binding of unknown
    // type.
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils.class, getClass().getClassLoader());
    contactSyncRepository = (Binding<ContactSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository", mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils.class, getClass().getClassLoader());
    smsRepository = (Binding<SmsRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsRepository", mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils.class, getClass().getClassLoader());
    smsSyncRepository = (Binding<SmsSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository", mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils.class, getClass().getClassLoader());
    callLogRepository = (Binding<CallLogRepository>) linker.requestBinding("mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository", mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils.class, getClass().getClassLoader());
    callLogSyncRepository = (Binding<CallLogSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository", mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All six go into the members-injection set and none into getBindings, because they are used
    // only to fill fields, never to construct this type.
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(contactSyncRepository);
    injectMembersBindings.add(smsRepository);
    injectMembersBindings.add(smsSyncRepository);
    injectMembersBindings.add(callLogRepository);
    injectMembersBindings.add(callLogSyncRepository);
  }

  @Override
  public void injectMembers(mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils object) {
    // The fields can be assigned directly because they are protected and this class sits in the
    // same package. Each value is whatever that linked binding's get returns at this moment.
    object.contactRepository = contactRepository.get();
    object.contactSyncRepository = contactSyncRepository.get();
    object.smsRepository = smsRepository.get();
    object.smsSyncRepository = smsSyncRepository.get();
    object.callLogRepository = callLogRepository.get();
    object.callLogSyncRepository = callLogSyncRepository.get();
  }

}
