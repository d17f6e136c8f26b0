/*
 * Connects RepositoryModule to Dagger's runtime graph. The graph creates the module through
 * newModule(), then getBindings() registers nine provider bindings, one per repository interface,
 * each keyed by the interface's fully qualified name. Every nested adapter holds the same module
 * instance, and its get() calls one module method, so the module is the only state they share.
 * Each binding is marked singleton, so the graph keeps the first object a provider returns.
 * Lookups by key must match these strings exactly.
 */
package mobi.mellaria.hmp.injects.modules;

import dagger.internal.BindingsGroup;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import javax.inject.Provider;

import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.model.contact.repositories.HmpContactRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;

public final class RepositoryModule$$ModuleAdapter extends ModuleAdapter<RepositoryModule> {
  /**
   * Empty: the module names no entry-point classes to inject and requests no static field
   * injection.
   */
  private static final String[] INJECTS = new String[] { };
  private static final Class<?>[] STATIC_INJECTIONS = new Class<?>[] { };
  /**
   * No other modules are pulled in, so every repository this module serves comes from its own
   * methods.
   */
  private static final Class<?>[] INCLUDES = new Class<?>[] {
  };

  public RepositoryModule$$ModuleAdapter() {
    // overrides false means these bindings may not replace the same keys from another module.
    // complete true says the module needs no bindings from elsewhere. library true stops the graph
    // from flagging bindings that nothing injects.
    super(RepositoryModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, true /*library*/);
  }

  /**
   * Creates the instance the graph uses when it is given the module class rather than an object. A
   * fresh RepositoryModule carries no state, because its Context comes from a static field.
   */
  @Override
  public RepositoryModule newModule() {
    return new RepositoryModule();
  }

  /**
   * Called once per module instance while the graph is built. Contributing two bindings for the
   * same key is rejected as a duplicate, so each of the nine keys appears once.
   */
  @Override
  public void getBindings(BindingsGroup map, RepositoryModule module) {
    // Keys are plain type names with no qualifier, so an injection site asking for
    // CallLogRepository finds this adapter. Renaming or moving an interface means changing this
    // string too.
    map.contributeProvidesBinding("mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository", new GetCallLogRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository", new GetCallLogSyncRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", new GetContactRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository", new GetContactMergeRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository", new GetContactSyncRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mobi.mellaria.hmp.model.sms.repositories.SmsRepository", new GetSmsRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository", new GetSmsSyncRepositoryProvidesAdapter(module));
    map.contributeProvidesBinding("mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository", new GetSmsBatchRepositoryProvidesAdapter(module));
    // Registration order has no effect on lookup; HmpContactRepository is listed last but is found
    // by its key like the rest.
    map.contributeProvidesBinding("mobi.mellaria.hmp.model.contact.repositories.HmpContactRepository", new GetHmpContactRepositoryProvidesAdapter(module));
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class GetHmpContactRepositoryProvidesAdapter extends ProvidesBinding<HmpContactRepository> implements Provider<HmpContactRepository> {
    /**
     * Shared module instance; every adapter built in getBindings() receives the same one.
     */
    private final RepositoryModule module;

    public GetHmpContactRepositoryProvidesAdapter(RepositoryModule module) {
      // The arguments are the key, the singleton flag matching @Singleton on the module method,
      // and the module class and method names that identify where the binding comes from.
      super("mobi.mellaria.hmp.model.contact.repositories.HmpContactRepository", true, "mobi.mellaria.hmp.injects.modules.RepositoryModule", "getHmpContactRepository");
      this.module = module;
      // Library binding: it is not an error if no injection site uses it.
      setLibrary(true);
    }

    @Override
    public HmpContactRepository get() {
      // Each call builds a new repository through the module. Sharing one instance relies on the
      // graph's singleton caching, not on this method.
      return module.getHmpContactRepository();
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class GetSmsBatchRepositoryProvidesAdapter extends ProvidesBinding<SmsBatchRepository> implements Provider<SmsBatchRepository> {
    private final RepositoryModule module;

    /**
     * Built the same way as the HmpContactRepository adapter; only the key and the module method
     * differ.
     */
    public GetSmsBatchRepositoryProvidesAdapter(RepositoryModule module) {
      super("mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository", true, "mobi.mellaria.hmp.injects.modules.RepositoryModule", "getSmsBatchRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SmsBatchRepository get() {
      return module.getSmsBatchRepository();
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class GetSmsSyncRepositoryProvidesAdapter extends ProvidesBinding<SmsSyncRepository> implements Provider<SmsSyncRepository> {
    private final RepositoryModule module;

    public GetSmsSyncRepositoryProvidesAdapter(RepositoryModule module) {
      super("mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository", true, "mobi.mellaria.hmp.injects.modules.RepositoryModule", "getSmsSyncRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SmsSyncRepository get() {
      // The module method reads the static Context at the moment of the call, so the repository
      // gets whatever context was set before its first lookup.
      return module.getSmsSyncRepository();
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class GetSmsRepositoryProvidesAdapter extends ProvidesBinding<SmsRepository> implements Provider<SmsRepository> {
    private final RepositoryModule module;

    public GetSmsRepositoryProvidesAdapter(RepositoryModule module) {
      super("mobi.mellaria.hmp.model.sms.repositories.SmsRepository", true, "mobi.mellaria.hmp.injects.modules.RepositoryModule", "getSmsRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SmsRepository get() {
      return module.getSmsRepository();
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class GetContactSyncRepositoryProvidesAdapter extends ProvidesBinding<ContactSyncRepository> implements Provider<ContactSyncRepository> {
    private final RepositoryModule module;

    public GetContactSyncRepositoryProvidesAdapter(RepositoryModule module) {
      super("mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository", true, "mobi.mellaria.hmp.injects.modules.RepositoryModule", "getContactSyncRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ContactSyncRepository get() {
      return module.getContactSyncRepository();
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class GetContactMergeRepositoryProvidesAdapter extends ProvidesBinding<ContactMergeRepository> implements Provider<ContactMergeRepository> {
    private final RepositoryModule module;

    public GetContactMergeRepositoryProvidesAdapter(RepositoryModule module) {
      // The ContactMergeRepository key here is kept identical to the one passed at registration in
      // getBindings(), so both name the same binding.
      super("mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository", true, "mobi.mellaria.hmp.injects.modules.RepositoryModule", "getContactMergeRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ContactMergeRepository get() {
      return module.getContactMergeRepository();
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class GetContactRepositoryProvidesAdapter extends ProvidesBinding<ContactRepository> implements Provider<ContactRepository> {
    private final RepositoryModule module;

    public GetContactRepositoryProvidesAdapter(RepositoryModule module) {
      super("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", true, "mobi.mellaria.hmp.injects.modules.RepositoryModule", "getContactRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ContactRepository get() {
      return module.getContactRepository();
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class GetCallLogSyncRepositoryProvidesAdapter extends ProvidesBinding<CallLogSyncRepository> implements Provider<CallLogSyncRepository> {
    private final RepositoryModule module;

    public GetCallLogSyncRepositoryProvidesAdapter(RepositoryModule module) {
      super("mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository", true, "mobi.mellaria.hmp.injects.modules.RepositoryModule", "getCallLogSyncRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public CallLogSyncRepository get() {
      // Delegation keeps creation logic in RepositoryModule, so changing which class backs
      // CallLogSyncRepository means editing the module method, not this adapter.
      return module.getCallLogSyncRepository();
    }
  }

  /**
   * A {@link ProvidesBinding} which implements {@link Provider}.
   */
  public static final class GetCallLogRepositoryProvidesAdapter extends ProvidesBinding<CallLogRepository> implements Provider<CallLogRepository> {
    private final RepositoryModule module;

    public GetCallLogRepositoryProvidesAdapter(RepositoryModule module) {
      super("mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository", true, "mobi.mellaria.hmp.injects.modules.RepositoryModule", "getCallLogRepository");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public CallLogRepository get() {
      // These adapters override neither attach() nor getDependencies(), matching module methods
      // that take no parameters, so no other bindings must exist first.
      return module.getCallLogRepository();
    }
  }
}
