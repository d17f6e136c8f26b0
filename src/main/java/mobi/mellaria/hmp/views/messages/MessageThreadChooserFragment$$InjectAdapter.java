/*
 * Dagger binding that creates MessageThreadChooserFragment instances and fills their injected
 * fields. attach must run first, because it gets the ContactRepository binding and BaseFragment's
 * members binding from the linker, and get and injectMembers both read them. get builds the
 * fragment with its no-argument constructor and hands it to injectMembers. injectMembers sets the
 * repository field first and then lets the supertype binding inject the inherited members.
 */
package mobi.mellaria.hmp.views.messages;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;

/**
 * A javax.inject Binding that knows how to inject instances of
 * MessageThreadChooserFragment that are annotated with @Inject.
 */
public final class MessageThreadChooserFragment$$InjectAdapter extends Binding<MessageThreadChooserFragment> implements Provider<MessageThreadChooserFragment>, MembersInjector<MessageThreadChooserFragment> {
  private Binding<ContactRepository> contactRepository;
  private Binding<BaseFragment> supertype;

  public MessageThreadChooserFragment$$InjectAdapter() {
    // The arguments are the provider key, the members key and false, which marks the binding as
    // not a singleton.
    super("mobi.mellaria.hmp.views.messages.MessageThreadChooserFragment", "members/mobi.mellaria.hmp.views.messages.MessageThreadChooserFragment", false, MessageThreadChooserFragment.class);
  }

  @Override
  public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", MessageThreadChooserFragment.class, getClass().getClassLoader());
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseFragment", MessageThreadChooserFragment.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both bindings go only into the members-injection set, because get takes no constructor
    // dependencies.
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public MessageThreadChooserFragment get() {
    MessageThreadChooserFragment result = new MessageThreadChooserFragment();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MessageThreadChooserFragment object) {
    object.contactRepository = contactRepository.get();
    supertype.injectMembers(object);
  }

}
