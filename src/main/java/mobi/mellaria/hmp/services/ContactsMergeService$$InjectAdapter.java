/*
 * Supplies ContactsMergeService instances to Dagger's object graph and fills their seven injected
 * repository fields. attach must run before anything else: it asks the Linker for one binding per
 * repository plus the members binding of BaseIntentService. getDependencies reports those eight
 * bindings so the graph can be checked for cycles. get builds the service with its no-argument
 * constructor and then calls injectMembers, which reads each repository binding's value into the
 * matching field and then hands the object to the base-class binding.
 */
package mobi.mellaria.hmp.services;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;

/**
 * A binding for {@code mobi.mellaria.hmp.services.ContactsMergeService}
 */
public final class ContactsMergeService$$InjectAdapter extends Binding<ContactsMergeService> implements Provider<ContactsMergeService>, MembersInjector<ContactsMergeService> {
  /**
   * Each binding stays null until attach runs, so calling get or injectMembers earlier fails with
   * a NullPointerException on the first field read.
   */
  private Binding<CallLogRepository> callLogRepository;
  private Binding<CallLogSyncRepository> callLogSyncRepository;
  private Binding<ContactMergeRepository> contactMergeRepository;
  private Binding<ContactRepository> contactRepository;
  private Binding<ContactSyncRepository> contactSyncRepository;
  private Binding<SmsRepository> smsRepository;
  private Binding<SmsSyncRepository> smsSyncRepository;
  private Binding<BaseIntentService> supertype;

  public ContactsMergeService$$InjectAdapter() {
    // The first key provides instances and the second injects members. The false means the binding
    // is not a singleton, so each get call builds and injects a new service.
    super("mobi.mellaria.hmp.services.ContactsMergeService", "members/mobi.mellaria.hmp.services.ContactsMergeService", false, ContactsMergeService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>)linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", ContactsMergeService.class, getClass().getClassLoader());
    contactMergeRepository = (Binding<ContactMergeRepository>)linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository", ContactsMergeService.class, getClass().getClassLoader());
    contactSyncRepository = (Binding<ContactSyncRepository>)linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository", ContactsMergeService.class, getClass().getClassLoader());
    smsSyncRepository = (Binding<SmsSyncRepository>)linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository", ContactsMergeService.class, getClass().getClassLoader());
    smsRepository = (Binding<SmsRepository>)linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsRepository", ContactsMergeService.class, getClass().getClassLoader());
    callLogSyncRepository = (Binding<CallLogSyncRepository>)linker.requestBinding("mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository", ContactsMergeService.class, getClass().getClassLoader());
    callLogRepository = (Binding<CallLogRepository>)linker.requestBinding("mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository", ContactsMergeService.class, getClass().getClassLoader());
    // Requested under its members key because only field injection of the base class is needed,
    // never a BaseIntentService instance. The two flags are passed as false for whether injections
    // are required and true for library.
    supertype = (Binding<BaseIntentService>)linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseIntentService", ContactsMergeService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependency information, such as for cyclical
   * graph detection.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies go into the members-injection set because the service has no injected
    // constructor, only injected fields.
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(contactMergeRepository);
    injectMembersBindings.add(contactSyncRepository);
    injectMembersBindings.add(smsSyncRepository);
    injectMembersBindings.add(smsRepository);
    injectMembersBindings.add(callLogSyncRepository);
    injectMembersBindings.add(callLogRepository);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns the fully injected instance, by injecting dependencies in the
   * {@link #injectMembers(ContactsMergeService)}, method you probably should be
   * using {@link #injectMembers(ContactsMergeService)} instead of this method.
   */
  @Override public ContactsMergeService get() {
    // The constructor also stores this object in the service's static instance field, so building
    // one here replaces whatever getInstance returned before.
    ContactsMergeService result = new ContactsMergeService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects dependencies into the fields and methods of {@code object}.
   */
  @Override public void injectMembers(ContactsMergeService object) {
    object.contactRepository = contactRepository.get();
    object.contactMergeRepository = contactMergeRepository.get();
    object.contactSyncRepository = contactSyncRepository.get();
    object.smsSyncRepository = smsSyncRepository.get();
    object.smsRepository = smsRepository.get();
    object.callLogSyncRepository = callLogSyncRepository.get();
    object.callLogRepository = callLogRepository.get();
    // Runs after the subclass fields, so the base-class injected fields are filled last.
    supertype.injectMembers(object);
  }

}
