/*
 * Dagger binding for MessagingActivity. attach looks up the ContactRepository binding and the
 * members binding of BaseActivityWithFragmentManagement; injectMembers fills the contactRepository
 * field and then lets the superclass binding inject its own members. get builds a new
 * MessagingActivity with its no-argument constructor and injects it the same way. attach has to
 * run before get or injectMembers, since both binding fields stay null until then.
 */
package mobi.mellaria.hmp.views;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseActivityWithFragmentManagement;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;

public final class MessagingActivity$$InjectAdapter extends Binding<MessagingActivity> implements Provider<MessagingActivity>, MembersInjector<MessagingActivity> {
  private Binding<ContactRepository> contactRepository;
  private Binding<BaseActivityWithFragmentManagement> supertype;

  public MessagingActivity$$InjectAdapter() {
    // Registers both the provides key and the members/ key for MessagingActivity; false marks the
    // binding as not a singleton.
    super("mobi.mellaria.hmp.views.MessagingActivity", "members/mobi.mellaria.hmp.views.MessagingActivity", false, MessagingActivity.class);
  }

  @Override
  public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", MessagingActivity.class, getClass().getClassLoader());
    supertype = (Binding<BaseActivityWithFragmentManagement>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseActivityWithFragmentManagement", MessagingActivity.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings are listed only as members-injection dependencies, since construction itself
    // needs none.
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MessagingActivity get() {
    MessagingActivity result = new MessagingActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessagingActivity object) {
    object.contactRepository = contactRepository.get();
    supertype.injectMembers(object);
  }

}
