package mobi.mellaria.hmp.services;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.ws.sms.SmsClient;

/**
 * A {@code Binding<SmsSendLetThemKnowService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the SmsSendLetThemKnowService constructor {@code
 * mobi.mellaria.hmp.services.SmsSendLetThemKnowService()}</li>
 * <li>Injecting fields annotated with {@code javax.inject.Inject}.</li>
 * <li>Providing SmsSendLetThemKnowService for injection.</li>
 * </ul>
 * This class is an internal implementation détails of Dagger.
 */
public final class SmsSendLetThemKnowService$$InjectAdapter extends Binding<SmsSendLetThemKnowService>
    implements Provider<SmsSendLetThemKnowService>, MembersInjector<SmsSendLetThemKnowService> {
  private Binding<ContactRepository> contactRepository;
  private Binding<SmsClient> smsClient;
  private Binding<BaseIntentService> supertype;

  public SmsSendLetThemKnowService$$InjectAdapter() {
    // Arguments are the provide key, the members-injection key, not a singleton, and the class
    // that requires the binding.
    super("mobi.mellaria.hmp.services.SmsSendLetThemKnowService", "members/mobi.mellaria.hmp.services.SmsSendLetThemKnowService", false, SmsSendLetThemKnowService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", SmsSendLetThemKnowService.class, getClass().getClassLoader());
    smsClient = (Binding<SmsClient>) linker.requestBinding("mobi.mellaria.hmp.ws.sms.SmsClient", SmsSendLetThemKnowService.class, getClass().getClassLoader());
    // The "members/" key requests only member injection for the superclass. The trailing flags
    // allow it to have no injections and mark it as library code.
    supertype = (Binding<BaseIntentService>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseIntentService", SmsSendLetThemKnowService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve third party dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // The repository, the client and the supertype are all member injections. getBindings stays
    // empty since the constructor takes no arguments.
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(smsClient);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of SmsSendLetThemKnowService.
   */
  @Override public SmsSendLetThemKnowService get() {
    // Built with the no-argument constructor; both injected fields are null until injectMembers
    // runs.
    SmsSendLetThemKnowService result = new SmsSendLetThemKnowService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code javax.inject.Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override public void injectMembers(SmsSendLetThemKnowService object) {
    object.contactRepository = contactRepository.get();
    object.smsClient = smsClient.get();
    // Subclass fields are assigned before the superclass members are injected.
    supertype.injectMembers(object);
  }

}
