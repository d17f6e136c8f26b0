/*
 * Dagger binding that fills the three injected repository fields of ContactsContentObserver and
 * then hands the same object to the binding for BaseContentObserver's members. The linker calls
 * attach first to resolve each dependency by its key, and getDependencies reports those bindings.
 * injectMembers relies on that order: before attach runs, every field here is null.
 */
package mobi.mellaria.hmp.sync.contacts;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mobi.mellaria.hmp.injects.base.BaseContentObserver;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;

/**
 * A binding for {@link ContactsContentObserver}'s members.
 */
public final class ContactsContentObserver$$InjectAdapter extends Binding<ContactsContentObserver> implements MembersInjector<ContactsContentObserver> {
  private Binding<ContactMergeRepository> contactMergeRepository;
  private Binding<ContactRepository> contactRepository;
  private Binding<ContactSyncRepository> contactSyncRepository;
  private Binding<BaseContentObserver> supertype;

  public ContactsContentObserver$$InjectAdapter() {
    // The provide key is null, so this binding can only inject members into an existing observer;
    // it never creates one.
    super(null, "members/mobi.mellaria.hmp.sync.contacts.ContactsContentObserver", false, ContactsContentObserver.class);
  }

  @Override
  public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", ContactsContentObserver.class, getClass().getClassLoader());
    contactMergeRepository = (Binding<ContactMergeRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository", ContactsContentObserver.class, getClass().getClassLoader());
    contactSyncRepository = (Binding<ContactSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository", ContactsContentObserver.class, getClass().getClassLoader());
    // The "members/" prefix requests members injection of the base class rather than an instance
    // of it.
    supertype = (Binding<BaseContentObserver>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseContentObserver", ContactsContentObserver.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All four go into the members-injection set and none into getBindings, because construction
    // needs none of them.
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(contactMergeRepository);
    injectMembersBindings.add(contactSyncRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ContactsContentObserver object) {
    object.contactRepository = contactRepository.get();
    object.contactMergeRepository = contactMergeRepository.get();
    object.contactSyncRepository = contactSyncRepository.get();
    // Runs last so that the fields declared by BaseContentObserver on this same object are filled
    // as well.
    supertype.injectMembers(object);
  }
}
