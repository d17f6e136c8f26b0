/*
 * Builds ContactsUpdatesService instances for Dagger and fills their injected fields. attach asks
 * the Linker for the bindings of the three contact repositories and for the members binding of
 * BaseIntentService. getDependencies reports those four as dependencies. get creates the service
 * and calls injectMembers, which sets the three repository fields and then lets the superclass
 * binding fill the inherited fields. attach has to run before get or injectMembers, because until
 * then the binding fields are null.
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

public final class ContactsUpdatesService$$InjectAdapter extends Binding<ContactsUpdatesService> implements Provider<ContactsUpdatesService>, MembersInjector<ContactsUpdatesService> {
  private Binding<ContactRepository> contactRepository;
  private Binding<ContactMergeRepository> contactMergeRepository;
  private Binding<ContactSyncRepository> contactSyncRepository;
  private Binding<BaseIntentService> supertype;

  public ContactsUpdatesService$$InjectAdapter() {
    // Passes the provider key, the members key, a non-singleton flag and the injected class.
    super("mobi.mellaria.hmp.services.ContactsUpdatesService", "members/mobi.mellaria.hmp.services.ContactsUpdatesService", false, ContactsUpdatesService.class);
  }

  @Override
  public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", ContactsUpdatesService.class, getClass().getClassLoader());
    contactMergeRepository = (Binding<ContactMergeRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository", ContactsUpdatesService.class, getClass().getClassLoader());
    contactSyncRepository = (Binding<ContactSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository", ContactsUpdatesService.class, getClass().getClassLoader());
    // Uses the "members/" key, so this binding injects fields into an existing object and does not
    // construct a BaseIntentService.
    supertype = (Binding<BaseIntentService>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseIntentService", ContactsUpdatesService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set and none into the get set, because they are only
    // read inside injectMembers.
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(contactMergeRepository);
    injectMembersBindings.add(contactSyncRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public ContactsUpdatesService get() {
    ContactsUpdatesService result = new ContactsUpdatesService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContactsUpdatesService object) {
    object.contactRepository = contactRepository.get();
    object.contactMergeRepository = contactMergeRepository.get();
    object.contactSyncRepository = contactSyncRepository.get();
    // Own fields are set first, then the superclass binding fills the inherited fields on the same
    // object.
    supertype.injectMembers(object);
  }

}
