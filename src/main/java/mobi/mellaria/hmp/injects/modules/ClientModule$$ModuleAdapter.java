/*
 * Registers each @Provides method of ClientModule with a Dagger 1 object graph. getBindings
 * contributes fourteen bindings, each keyed by the fully qualified name of the type it yields and
 * backed by a nested adapter that shares one module instance. During linking, adapters whose
 * module method takes an argument resolve it by key in attach and report it from getDependencies.
 * get then pulls the value from that binding and passes it to the module method. Seven adapters
 * depend on AuthenticationClient, which in turn depends on AuthenticationClientMellaRia. Every
 * binding except AuthenticationClient is flagged singleton in its constructor.
 */
package mobi.mellaria.hmp.injects.modules;

import dagger.internal.Binding;
import dagger.internal.BindingsGroup;
import dagger.internal.Linker;
import dagger.internal.ModuleAdapter;
import dagger.internal.ProvidesBinding;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClientMellaRia;
import mobi.mellaria.hmp.ws.calllogs.CallLogSyncClient;
import mobi.mellaria.hmp.ws.contact.ContactSyncClient;
import mobi.mellaria.hmp.ws.contact.HmpContactSyncClient;
import mobi.mellaria.hmp.ws.device.DeviceClient;
import mobi.mellaria.hmp.ws.hmp.HmpClient;
import mobi.mellaria.hmp.ws.log.LogSendClient;
import mobi.mellaria.hmp.ws.registration.RegistrationClient;
import mobi.mellaria.hmp.ws.sms.SmsBatchClient;
import mobi.mellaria.hmp.ws.sms.SmsClient;
import mobi.mellaria.hmp.ws.sms.SmsSyncClient;
import mobi.mellaria.hmp.ws.user.UserClient;
import mobi.mellaria.hmp.ws.util.UtilClient;

/**
 * A manifest of {@code @Provides} methods for {@link ClientModule}.
 */

public final class ClientModule$$ModuleAdapter extends ModuleAdapter<ClientModule> {
  /**
   * No entry-point keys and no static-injection classes are declared, so the module only supplies
   * bindings for other parts of the graph to consume.
   */
  private static final String[] INJECTS = { };
  private static final Class<?>[] STATIC_INJECTIONS = { };
  /**
   * Nothing is included, yet the module is passed as complete below; this holds because each
   * dependency used here, AuthenticationClient and AuthenticationClientMellaRia, is itself
   * provided by this module.
   */
  private static final Class<?>[] INCLUDES = { };

  public ClientModule$$ModuleAdapter() {
    // library=true matches library = true on ClientModule and lets bindings go unused without
    // being reported. overrides=false means none of these bindings is marked to replace a binding
    // with the same key from another module.
    super(ClientModule.class, INJECTS, STATIC_INJECTIONS, false /*overrides*/, INCLUDES, true /*complete*/, true /*library*/);
  }

  @Override
  public ClientModule newModule() {
    // Constructing ClientModule runs its restAdapter field initializer, which calls getString on
    // the static ClientModule.context. That field must be assigned before this runs, or
    // construction throws NullPointerException.
    return new ClientModule();
  }

  @Override
  public void getBindings(BindingsGroup bindings, ClientModule module) {
    // The key is the interface name, and seven other adapters request exactly this string in
    // attach, so changing it here alone would leave them unresolved. The binding behind it is
    // backed by AuthenticationClientMellaRia, which is contributed on the next line.
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", new ProvideAuthenticationClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClientMellaRia", new ProvideAuthenticationClientMellaRiaProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.registration.RegistrationClient", new ProvideRegistrationClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.util.UtilClient", new ProvideUtilClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.device.DeviceClient", new ProvideDeviceClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.sms.SmsClient", new ProvideSmsClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.sms.SmsBatchClient", new ProvideSmsBatchClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.sms.SmsSyncClient", new ProvideSmsSyncClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.calllogs.CallLogSyncClient", new ProvideCallLogSyncClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.contact.ContactSyncClient", new ProvideContactSyncClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.user.UserClient", new ProvideUserClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.log.LogSendClient", new ProvideLogSendClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.contact.HmpContactSyncClient", new ProvideHmpContactSyncClientProvidesAdapter(module));
    bindings.contributeProvidesBinding("mobi.mellaria.hmp.ws.hmp.HmpClient", new ProvideHmpClientProvidesAdapter(module));
  }

  /**
   * {@code @Provides mobi.mellaria.hmp.ws.authentication.AuthenticationClient mobi.mellaria.hmp.injects.modules.ClientModule.provideAuthenticationClient(mobi.mellaria.hmp.ws.authentication.AuthenticationClientMellaRia)}
   */
  public static final class ProvideAuthenticationClientProvidesAdapter extends ProvidesBinding<AuthenticationClient> implements Provider<AuthenticationClient> {

    /**
     * Shared with every other adapter contributed by getBindings; get calls its
     * provideAuthenticationClient.
     */
    private final ClientModule module;

    /**
     * Null until attach runs. It holds the singleton AuthenticationClientMellaRia binding rather
     * than an instance, so each get reads through it.
     */
    private Binding<AuthenticationClientMellaRia> mellaRiaClient;

    public ProvideAuthenticationClientProvidesAdapter(ClientModule module) {
      // Worked example of the false singleton flag: if the graph builds DeviceClient, SmsClient
      // and UserClient, this adapter's get runs three times and logs three times.
      // provideAuthenticationClientMellaRia still runs only once, so all three clients receive the
      // same object.
      super("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", false, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideAuthenticationClient");
      this.module = module;
      // Same library marking as the module, so this binding is not reported as unused when nothing
      // injects AuthenticationClient directly.
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Resolved through the graph rather than by calling the module directly, so the singleton
      // AuthenticationClientMellaRia binding is reused.
      mellaRiaClient = (Binding<AuthenticationClientMellaRia>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClientMellaRia", ClientModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Reporting mellaRiaClient lets the graph check and link it together with this binding.
      // injectMembersBindings is left untouched because nothing here is field-injected.
      getBindings.add(mellaRiaClient);
    }

    @Override
    public AuthenticationClient get() {
      // attach must have run first; otherwise mellaRiaClient is still null here.
      return module.provideAuthenticationClient(mellaRiaClient.get());
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.authentication.AuthenticationClientMellaRia mobi.mellaria.hmp.injects.modules.ClientModule.provideAuthenticationClientMellaRia()}
   */
  public static final class ProvideAuthenticationClientMellaRiaProvidesAdapter extends ProvidesBinding<AuthenticationClientMellaRia> implements Provider<AuthenticationClientMellaRia> {

    /**
     * There are no Binding fields and no attach or getDependencies overrides, because
     * provideAuthenticationClientMellaRia takes no arguments.
     */
    private final ClientModule module;

    public ProvideAuthenticationClientMellaRiaProvidesAdapter(ClientModule module) {
      // true makes this a singleton binding. provideAuthenticationClientMellaRia runs at most
      // once per graph, and that instance backs every AuthenticationClient.
      super("mobi.mellaria.hmp.ws.authentication.AuthenticationClientMellaRia", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideAuthenticationClientMellaRia");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public AuthenticationClientMellaRia get() {
      // Runs at most once per graph, and the result is built from the module's static context and
      // its restAdapter.
      return module.provideAuthenticationClientMellaRia();
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.registration.RegistrationClient mobi.mellaria.hmp.injects.modules.ClientModule.provideRegistrationClient()}
   */
  public static final class ProvideRegistrationClientProvidesAdapter extends ProvidesBinding<RegistrationClient> implements Provider<RegistrationClient> {

    private final ClientModule module;

    public ProvideRegistrationClientProvidesAdapter(ClientModule module) {
      // Singleton and argument-free, like the UtilClient, SmsSyncClient, CallLogSyncClient and
      // ContactSyncClient adapters. None of these needs AuthenticationClient, so none has an
      // attach step.
      super("mobi.mellaria.hmp.ws.registration.RegistrationClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideRegistrationClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public RegistrationClient get() {
      // Unlike most clients here, this one is built without an AuthenticationClient argument.
      return module.provideRegistrationClient();
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.util.UtilClient mobi.mellaria.hmp.injects.modules.ClientModule.provideUtilClient()}
   */
  public static final class ProvideUtilClientProvidesAdapter extends ProvidesBinding<UtilClient> implements Provider<UtilClient> {

    private final ClientModule module;

    public ProvideUtilClientProvidesAdapter(ClientModule module) {
      super("mobi.mellaria.hmp.ws.util.UtilClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideUtilClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public UtilClient get() {
      // Called once per graph because of the singleton flag, so every injection point shares this
      // UtilClient.
      return module.provideUtilClient();
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.device.DeviceClient mobi.mellaria.hmp.injects.modules.ClientModule.provideDeviceClient(mobi.mellaria.hmp.ws.authentication.AuthenticationClient)}
   */
  public static final class ProvideDeviceClientProvidesAdapter extends ProvidesBinding<DeviceClient> implements Provider<DeviceClient> {

    private final ClientModule module;

    /**
     * Null until attach. It is typed by the interface key, so the value it yields is whatever
     * provideAuthenticationClient returns.
     */
    private Binding<AuthenticationClient> authenticationClient;

    public ProvideDeviceClientProvidesAdapter(ClientModule module) {
      // Singleton, so the DeviceClient instance, and the AuthenticationClient captured inside it,
      // stays fixed for the lifetime of the graph.
      super("mobi.mellaria.hmp.ws.device.DeviceClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideDeviceClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // The cast is unchecked and holds only because the requested key names AuthenticationClient.
      // ClientModule.class identifies the requester, and this adapter's own class loader is handed
      // to the linker for loading the requested type.
      authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", ClientModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      // Listing authenticationClient here is how the graph learns of DeviceClient's single
      // dependency.
      getBindings.add(authenticationClient);
    }

    @Override
    public DeviceClient get() {
      // After attach, this pulls an AuthenticationClient through its unscoped binding, which logs,
      // and hands it to provideDeviceClient.
      return module.provideDeviceClient(authenticationClient.get());
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.sms.SmsClient mobi.mellaria.hmp.injects.modules.ClientModule.provideSmsClient(mobi.mellaria.hmp.ws.authentication.AuthenticationClient)}
   */
  public static final class ProvideSmsClientProvidesAdapter extends ProvidesBinding<SmsClient> implements Provider<SmsClient> {

    private final ClientModule module;

    /**
     * Same shape as the DeviceClient adapter: one AuthenticationClient dependency, resolved in
     * attach and consumed in get.
     */
    private Binding<AuthenticationClient> authenticationClient;

    public ProvideSmsClientProvidesAdapter(ClientModule module) {
      super("mobi.mellaria.hmp.ws.sms.SmsClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideSmsClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Requests the same key string as the other six dependent adapters, so all seven are linked
      // to the one AuthenticationClient binding contributed in getBindings.
      authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", ClientModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(authenticationClient);
    }

    @Override
    public SmsClient get() {
      // provideSmsClient builds the client from the module's context and restAdapter plus the
      // authenticator obtained here.
      return module.provideSmsClient(authenticationClient.get());
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.sms.SmsBatchClient mobi.mellaria.hmp.injects.modules.ClientModule.provideSmsBatchClient(mobi.mellaria.hmp.ws.authentication.AuthenticationClient)}
   */
  public static final class ProvideSmsBatchClientProvidesAdapter extends ProvidesBinding<SmsBatchClient> implements Provider<SmsBatchClient> {

    private final ClientModule module;

    /**
     * Filled in attach; SmsBatchClient has its own key, so it is a separate singleton from
     * SmsClient even though both need the same authenticator.
     */
    private Binding<AuthenticationClient> authenticationClient;

    public ProvideSmsBatchClientProvidesAdapter(ClientModule module) {
      super("mobi.mellaria.hmp.ws.sms.SmsBatchClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideSmsBatchClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // If this key string drifted from the one contributed in getBindings, SmsBatchClient could
      // not be linked.
      authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", ClientModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(authenticationClient);
    }

    @Override
    public SmsBatchClient get() {
      // The authenticator is fetched only when the singleton is first built; later requests reuse
      // the stored SmsBatchClient without calling this again.
      return module.provideSmsBatchClient(authenticationClient.get());
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.sms.SmsSyncClient mobi.mellaria.hmp.injects.modules.ClientModule.provideSmsSyncClient()}
   */
  public static final class ProvideSmsSyncClientProvidesAdapter extends ProvidesBinding<SmsSyncClient> implements Provider<SmsSyncClient> {

    private final ClientModule module;

    public ProvideSmsSyncClientProvidesAdapter(ClientModule module) {
      // Unlike SmsClient and SmsBatchClient, SmsSyncClient takes no AuthenticationClient, so this
      // adapter has no dependency field.
      super("mobi.mellaria.hmp.ws.sms.SmsSyncClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideSmsSyncClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public SmsSyncClient get() {
      return module.provideSmsSyncClient();
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.calllogs.CallLogSyncClient mobi.mellaria.hmp.injects.modules.ClientModule.provideCallLogSyncClient()}
   */
  public static final class ProvideCallLogSyncClientProvidesAdapter extends ProvidesBinding<CallLogSyncClient> implements Provider<CallLogSyncClient> {

    private final ClientModule module;

    public ProvideCallLogSyncClientProvidesAdapter(ClientModule module) {
      super("mobi.mellaria.hmp.ws.calllogs.CallLogSyncClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideCallLogSyncClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public CallLogSyncClient get() {
      // Built once per graph from context and restAdapter only.
      return module.provideCallLogSyncClient();
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.contact.ContactSyncClient mobi.mellaria.hmp.injects.modules.ClientModule.provideContactSyncClient()}
   */
  public static final class ProvideContactSyncClientProvidesAdapter extends ProvidesBinding<ContactSyncClient> implements Provider<ContactSyncClient> {

    private final ClientModule module;

    public ProvideContactSyncClientProvidesAdapter(ClientModule module) {
      // ContactSyncClient and HmpContactSyncClient sit in the same package but have separate keys,
      // and only the latter depends on AuthenticationClient.
      super("mobi.mellaria.hmp.ws.contact.ContactSyncClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideContactSyncClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public ContactSyncClient get() {
      return module.provideContactSyncClient();
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.user.UserClient mobi.mellaria.hmp.injects.modules.ClientModule.provideUserClient(mobi.mellaria.hmp.ws.authentication.AuthenticationClient)}
   */
  public static final class ProvideUserClientProvidesAdapter extends ProvidesBinding<UserClient> implements Provider<UserClient> {

    private final ClientModule module;

    /**
     * Null until attach; get dereferences it without a check.
     */
    private Binding<AuthenticationClient> authenticationClient;

    public ProvideUserClientProvidesAdapter(ClientModule module) {
      super("mobi.mellaria.hmp.ws.user.UserClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideUserClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Resolves the interface key, not AuthenticationClientMellaRia, so UserClient goes through
      // the logging provideAuthenticationClient path.
      authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", ClientModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(authenticationClient);
    }

    @Override
    public UserClient get() {
      // Invoked once for the singleton UserClient, which keeps the authenticator it receives here.
      return module.provideUserClient(authenticationClient.get());
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.log.LogSendClient mobi.mellaria.hmp.injects.modules.ClientModule.provideLogSendClient(mobi.mellaria.hmp.ws.authentication.AuthenticationClient)}
   */
  public static final class ProvideLogSendClientProvidesAdapter extends ProvidesBinding<LogSendClient> implements Provider<LogSendClient> {

    private final ClientModule module;

    /**
     * Holds the AuthenticationClient binding; stays null if attach is never called.
     */
    private Binding<AuthenticationClient> authenticationClient;

    public ProvideLogSendClientProvidesAdapter(ClientModule module) {
      super("mobi.mellaria.hmp.ws.log.LogSendClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideLogSendClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Identical request to the other dependent adapters, so changing the AuthenticationClient
      // binding affects log sending as well.
      authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", ClientModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(authenticationClient);
    }

    @Override
    public LogSendClient get() {
      // provideLogSendClient receives the authenticator fetched here along with the module's
      // shared restAdapter.
      return module.provideLogSendClient(authenticationClient.get());
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.contact.HmpContactSyncClient mobi.mellaria.hmp.injects.modules.ClientModule.provideHmpContactSyncClient(mobi.mellaria.hmp.ws.authentication.AuthenticationClient)}
   */
  public static final class ProvideHmpContactSyncClientProvidesAdapter extends ProvidesBinding<HmpContactSyncClient> implements Provider<HmpContactSyncClient> {

    private final ClientModule module;

    /**
     * Set in attach and read in get, which is the only AuthenticationClient dependency of
     * HmpContactSyncClient.
     */
    private Binding<AuthenticationClient> authenticationClient;

    public ProvideHmpContactSyncClientProvidesAdapter(ClientModule module) {
      super("mobi.mellaria.hmp.ws.contact.HmpContactSyncClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideHmpContactSyncClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Same AuthenticationClient key as the other dependent adapters; the cast relies on that key
      // naming the interface.
      authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", ClientModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(authenticationClient);
    }

    @Override
    public HmpContactSyncClient get() {
      // Unlike ContactSyncClient, this client is built with an authenticator.
      return module.provideHmpContactSyncClient(authenticationClient.get());
    }
  }
  /**
   * {@code @Provides mobi.mellaria.hmp.ws.hmp.HmpClient mobi.mellaria.hmp.injects.modules.ClientModule.provideHmpClient(mobi.mellaria.hmp.ws.authentication.AuthenticationClient)}
   */
  public static final class ProvideHmpClientProvidesAdapter extends ProvidesBinding<HmpClient> implements Provider<HmpClient> {

    private final ClientModule module;

    /**
     * Last of the seven AuthenticationClient consumers; its field, like the others, is filled by
     * attach.
     */
    private Binding<AuthenticationClient> authenticationClient;

    public ProvideHmpClientProvidesAdapter(ClientModule module) {
      super("mobi.mellaria.hmp.ws.hmp.HmpClient", true, "mobi.mellaria.hmp.injects.modules.ClientModule", "provideHmpClient");
      this.module = module;
      setLibrary(true);
    }

    @Override
    public void attach(Linker linker) {
      // Resolved through the graph, so HmpClient shares the authenticator object held by every
      // other dependent client.
      authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", ClientModule.class, getClass().getClassLoader());
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
      getBindings.add(authenticationClient);
    }

    @Override
    public HmpClient get() {
      // Because the binding is a singleton, this call and its authenticator lookup happen at most
      // once per graph.
      return module.provideHmpClient(authenticationClient.get());
    }
  }
}
