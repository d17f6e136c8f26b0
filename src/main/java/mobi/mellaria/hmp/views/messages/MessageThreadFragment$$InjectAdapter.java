package mobi.mellaria.hmp.views.messages;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.ws.sms.SmsClient;

/**
 * A {@link dagger.internal.Binding binding} from {@link javax.inject.Inject injections} to your object. For each
 * gettable or settable field with the {@code @Inject} annotation, this creates a corresponding entry in
 * this binding's required bindings. These dependencies will be fulfilled when field values are gettable
 * or settable.
 *
 * <p>For each constructor with the {@code @Inject} annotation, this creates a corresponding entry in
 * this binding's required dependencies. These will be fulfilled when this binding's provided instance
 * is created, after which graph-based dependency injection will be performed on that instance.
 *
 * <p>If this binding's class has injectable fields, the binding will inject its super types.
 */
public final class MessageThreadFragment$$InjectAdapter extends Binding<MessageThreadFragment> implements Provider<MessageThreadFragment>, MembersInjector<MessageThreadFragment> {
  private Binding<SmsRepository> smsRepository;
  private Binding<SmsSyncRepository> smsSyncRepository;
  private Binding<SmsClient> smsClient;
  private Binding<ContactRepository> contactRepository;
  private Binding<BaseFragment> supertype;

  public MessageThreadFragment$$InjectAdapter() {
    // Arguments are the provide key, the members key with the "members/" prefix, not a singleton,
    // and the class that requires the binding.
    super("mobi.mellaria.hmp.views.messages.MessageThreadFragment", "members/mobi.mellaria.hmp.views.messages.MessageThreadFragment", false, MessageThreadFragment.class);
  }

  /**
   * Used internally to link bindings/provides together.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    smsRepository = (Binding<SmsRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsRepository", MessageThreadFragment.class, getClass().getClassLoader());
    smsSyncRepository = (Binding<SmsSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository", MessageThreadFragment.class, getClass().getClassLoader());
    smsClient = (Binding<SmsClient>) linker.requestBinding("mobi.mellaria.hmp.ws.sms.SmsClient", MessageThreadFragment.class, getClass().getClassLoader());
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", MessageThreadFragment.class, getClass().getClassLoader());
    // BaseFragment is requested by its members key, so only its fields are injected and it is
    // never constructed. With false and true, BaseFragment need not declare @Inject fields and is
    // treated as a library binding.
    supertype = (Binding<BaseFragment>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseFragment", MessageThreadFragment.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally gather dependencies.
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Everything goes into injectMembersBindings and nothing into getBindings, because
    // construction uses the no-argument constructor and needs no dependencies.
    injectMembersBindings.add(smsRepository);
    injectMembersBindings.add(smsSyncRepository);
    injectMembersBindings.add(smsClient);
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(supertype);
  }

  /**
   * Used internally to inject instances.
   */
  @Override
  public MessageThreadFragment get() {
    // The fragment is created through its public no-argument constructor and then field-injected.
    MessageThreadFragment result = new MessageThreadFragment();
    injectMembers(result);
    return result;
  }

  /**
   * Used internally to inject fields.
   */
  @Override
  public void injectMembers(MessageThreadFragment object) {
    // The fields are protected and in the same package, so they can be assigned directly. This
    // class's fields are filled before BaseFragment's.
    object.smsRepository = smsRepository.get();
    object.smsSyncRepository = smsSyncRepository.get();
    object.smsClient = smsClient.get();
    object.contactRepository = contactRepository.get();
    supertype.injectMembers(object);
  }

}
