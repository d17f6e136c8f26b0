package mobi.mellaria.hmp.services;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;

/**
 * A {@code Binding<SmsInitialBackupService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the SmsInitialBackupService constructor {@code
 * mobi.mellaria.hmp.services.SmsInitialBackupService()}</li>
 * <li>Injecting fields annotated with {@code javax.inject.Inject}.</li>
 * <li>Providing SmsInitialBackupService for injection.</li>
 * </ul>
 * This class is an internal implementation détails of Dagger.
 */
public final class SmsInitialBackupService$$InjectAdapter extends Binding<SmsInitialBackupService>
    implements Provider<SmsInitialBackupService>, MembersInjector<SmsInitialBackupService> {
  private Binding<SmsRepository> smsRepository;
  private Binding<SmsSyncRepository> smsSyncRepository;
  private Binding<BaseIntentService> supertype;

  public SmsInitialBackupService$$InjectAdapter() {
    // Arguments are the provide key, the members-injection key, not a singleton, and the class
    // that requires the binding.
    super("mobi.mellaria.hmp.services.SmsInitialBackupService", "members/mobi.mellaria.hmp.services.SmsInitialBackupService", false, SmsInitialBackupService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    smsRepository = (Binding<SmsRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsRepository", SmsInitialBackupService.class, getClass().getClassLoader());
    smsSyncRepository = (Binding<SmsSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository", SmsInitialBackupService.class, getClass().getClassLoader());
    // The "members/" key requests only member injection for the superclass. The trailing flags
    // allow it to have no injections and mark it as library code.
    supertype = (Binding<BaseIntentService>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseIntentService", SmsInitialBackupService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve third party dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both repositories and the supertype are member injections. getBindings stays empty because
    // the no-argument constructor needs nothing.
    injectMembersBindings.add(smsRepository);
    injectMembersBindings.add(smsSyncRepository);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of SmsInitialBackupService.
   */
  @Override public SmsInitialBackupService get() {
    // Built with the no-argument constructor, which also sets the static instance; fields are
    // injected afterwards.
    SmsInitialBackupService result = new SmsInitialBackupService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code javax.inject.Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override public void injectMembers(SmsInitialBackupService object) {
    object.smsRepository = smsRepository.get();
    object.smsSyncRepository = smsSyncRepository.get();
    // Subclass fields are assigned before the superclass members are injected.
    supertype.injectMembers(object);
  }

}
