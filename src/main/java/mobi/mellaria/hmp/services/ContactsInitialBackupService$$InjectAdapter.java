/*
 * Builds and fills ContactsInitialBackupService instances for dependency injection. attach must
 * run first: it asks the linker for bindings of the three contact repositories and of the members
 * of BaseIntentService. get then constructs the service and injectMembers sets its three
 * repository fields before passing the object to the supertype binding. getDependencies reports
 * the same four bindings.
 */
package mobi.mellaria.hmp.services;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;

/**
 * A binding for {@link ContactsInitialBackupService} that injects its repositories
 * and the members of its supertype.
 */
public final class ContactsInitialBackupService$$InjectAdapter extends Binding<ContactsInitialBackupService> implements Provider<ContactsInitialBackupService>, MembersInjector<ContactsInitialBackupService> {
  private Binding<ContactMergeRepository> contactMergeRepository;
  private Binding<ContactRepository> contactRepository;
  private Binding<ContactSyncRepository> contactSyncRepository;
  private Binding<BaseIntentService> supertype;

  public ContactsInitialBackupService$$InjectAdapter() {
    // The two keys differ only by the members/ prefix, the same key form attach uses when
    // requesting the supertype's members binding.
    super("mobi.mellaria.hmp.services.ContactsInitialBackupService", "members/mobi.mellaria.hmp.services.ContactsInitialBackupService", false, ContactsInitialBackupService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>)linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", ContactsInitialBackupService.class, getClass().getClassLoader());
    contactMergeRepository = (Binding<ContactMergeRepository>)linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository", ContactsInitialBackupService.class, getClass().getClassLoader());
    contactSyncRepository = (Binding<ContactSyncRepository>)linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository", ContactsInitialBackupService.class, getClass().getClassLoader());
    // The members/ key is requested here so that injectMembers can fill the fields declared in
    // BaseIntentService.
    supertype = (Binding<BaseIntentService>)linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseIntentService", ContactsInitialBackupService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve dependencies of a type.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four bindings go into the members set and none into getBindings, because every
    // dependency of this type is injected into fields.
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(contactMergeRepository);
    injectMembersBindings.add(contactSyncRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ContactsInitialBackupService get() {
    // This relies on attach having run: until then the binding fields are null, and injectMembers
    // would throw a NullPointerException.
    ContactsInitialBackupService result = new ContactsInitialBackupService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContactsInitialBackupService object) {
    // Each field takes whatever its binding's get() returns, so whether the instance is shared is
    // up to that binding.
    object.contactRepository = contactRepository.get();
    object.contactMergeRepository = contactMergeRepository.get();
    object.contactSyncRepository = contactSyncRepository.get();
    supertype.injectMembers(object);
  }

}
