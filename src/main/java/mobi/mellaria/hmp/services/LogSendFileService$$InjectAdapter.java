package mobi.mellaria.hmp.services;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.ws.log.LogSendClient;

/**
 * A {@code Binding<LogSendFileService>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the LogSendFileService constructor {@code
 * mobi.mellaria.hmp.services.LogSendFileService()}</li>
 * <li>Injecting fields annotated with {@code javax.inject.Inject}.</li>
 * <li>Providing LogSendFileService for injection.</li>
 * </ul>
 * This class is an internal implementation détails of Dagger.
 */
public final class LogSendFileService$$InjectAdapter extends Binding<LogSendFileService>
    implements Provider<LogSendFileService>, MembersInjector<LogSendFileService> {
  private Binding<LogSendClient> logSendClient;
  private Binding<BaseIntentService> supertype;

  public LogSendFileService$$InjectAdapter() {
    // Arguments are the provide key, the members-injection key, not a singleton, and the class
    // that requires the binding.
    super("mobi.mellaria.hmp.services.LogSendFileService", "members/mobi.mellaria.hmp.services.LogSendFileService", false, LogSendFileService.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @SuppressWarnings("unchecked")
  @Override public void attach(Linker linker) {
    logSendClient = (Binding<LogSendClient>) linker.requestBinding("mobi.mellaria.hmp.ws.log.LogSendClient", LogSendFileService.class, getClass().getClassLoader());
    // The "members/" key asks only for member injection of the superclass. The flags mean it may
    // have no injections and is treated as library code.
    supertype = (Binding<BaseIntentService>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseIntentService", LogSendFileService.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally retrieve third party dependencies.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // Both are member injections, not constructor arguments. getBindings stays empty because the
    // constructor takes none.
    injectMembersBindings.add(logSendClient);
    injectMembersBindings.add(supertype);
  }

  /**
   * Returns a fully-injected instance of LogSendFileService.
   */
  @Override public LogSendFileService get() {
    // The constructor takes no arguments, so the instance is built first and its fields are filled
    // after.
    LogSendFileService result = new LogSendFileService();
    injectMembers(result);
    return result;
  }

  /**
   * Injects any {@code javax.inject.Inject} annotated fields in the given instance,
   * satisfying their dependencies.
   */
  @Override public void injectMembers(LogSendFileService object) {
    object.logSendClient = logSendClient.get();
    // This class's fields are set first, then the superclass's injected members.
    supertype.injectMembers(object);
  }

}
