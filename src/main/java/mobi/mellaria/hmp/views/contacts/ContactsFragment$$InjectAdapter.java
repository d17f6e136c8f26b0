package mobi.mellaria.hmp.views.contacts;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;

/**
 * A binding for members of {@link ContactsFragment}. Note that this
 * implementation overrides the method {@link Binding#getDependencies}
 * to specify field injections even though {@link ContactsFragment#ContactsFragment} is not annotated with
 * {@literal @}{@code Inject} or {@literal @}{@code Provides}.
 */
public final class ContactsFragment$$InjectAdapter extends Binding<ContactsFragment> implements Provider<ContactsFragment>, MembersInjector<ContactsFragment> {
  private Binding<ContactRepository> contactRepository;
  private Binding<ContactMergeRepository> contactMergeRepository;
  private Binding<BaseFragment> supertype;

  public ContactsFragment$$InjectAdapter() {
    // Keys are the class name and its "members/" form. The false flag marks this binding as not a
    // singleton.
    super("mobi.mellaria.hmp.views.contacts.ContactsFragment", "members/mobi.mellaria.hmp.views.contacts.ContactsFragment", false, ContactsFragment.class);
  }

  /**
   * {@inheritDoc}
   *
   * @throws UnsupportedOperationException if there isn't exactly one binding for a
   *     member of the injected types.
   */
  @Override
  public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", ContactsFragment.class, getClass().getClassLoader());
    contactMergeRepository = (Binding<ContactMergeRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository", ContactsFragment.class, getClass().getClassLoader());
    // Requested by members key so that BaseFragment's own injected fields are filled too.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseFragment", ContactsFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * {@inheritDoc}
   */
  @Override
  public void getDependencies(Set<Binding<?>> get, Set<Binding<?>> injectMembers) {
    // All three are member-injection dependencies. Construction uses the no-arg constructor, so
    // nothing is needed to build the instance.
    injectMembers.add(contactRepository);
    injectMembers.add(contactMergeRepository);
    injectMembers.add(supertype);
  }

  @Override
  public ContactsFragment get() {
    // Builds a plain ContactsFragment, not ContactsFragment_, so the generated view binding and
    // main-thread posting are absent.
    ContactsFragment result = new ContactsFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContactsFragment object) {
    // This class's fields are set first, then the supertype's members.
    object.contactRepository = contactRepository.get();
    object.contactMergeRepository = contactMergeRepository.get();
    supertype.injectMembers(object);
  }

}
