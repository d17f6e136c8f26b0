package mobi.mellaria.hmp.sync.calllogs;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mobi.mellaria.hmp.injects.base.BaseSyncAdapter;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.calllogs.CallLogSyncClient;

/**
 * A {@code Binding<CallLogsSyncAdapter>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Closing the loop on {@code injectMembers}
 * <li>Linking to parent bindings
 * </ul>
 */
public final class CallLogsSyncAdapter$$InjectAdapter extends Binding<CallLogsSyncAdapter>
    implements MembersInjector<CallLogsSyncAdapter> {
  private Binding<AuthenticationClient> authenticationClient;
  private Binding<SmsRepository> smsRepository;
  private Binding<CallLogSyncRepository> callLogSyncRepository;
  private Binding<CallLogRepository> callLogRepository;
  private Binding<ContactRepository> contactRepository;
  private Binding<CallLogSyncClient> callLogSyncClient;
  private Binding<BaseSyncAdapter> supertype;

  public CallLogsSyncAdapter$$InjectAdapter() {
    // The null provide key and the "members/" key make this binding inject members only.
    // NOT_SINGLETON means it never caches an instance.
    super(null, "members/mobi.mellaria.hmp.sync.calllogs.CallLogsSyncAdapter", NOT_SINGLETON, CallLogsSyncAdapter.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    // Bindings are looked up by fully qualified class name. Renaming or moving any of these
    // classes means updating these strings.
    authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", CallLogsSyncAdapter.class, getClass().getClassLoader());
    smsRepository = (Binding<SmsRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsRepository", CallLogsSyncAdapter.class, getClass().getClassLoader());
    callLogSyncRepository = (Binding<CallLogSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository", CallLogsSyncAdapter.class, getClass().getClassLoader());
    callLogRepository = (Binding<CallLogRepository>) linker.requestBinding("mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository", CallLogsSyncAdapter.class, getClass().getClassLoader());
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", CallLogsSyncAdapter.class, getClass().getClassLoader());
    callLogSyncClient = (Binding<CallLogSyncClient>) linker.requestBinding("mobi.mellaria.hmp.ws.calllogs.CallLogSyncClient", CallLogsSyncAdapter.class, getClass().getClassLoader());
    supertype = (Binding<BaseSyncAdapter>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseSyncAdapter", CallLogsSyncAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies go to injectMembersBindings and none to getBindings, since nothing is
    // passed to a constructor.
    injectMembersBindings.add(authenticationClient);
    injectMembersBindings.add(smsRepository);
    injectMembersBindings.add(callLogSyncRepository);
    injectMembersBindings.add(callLogRepository);
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(callLogSyncClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(CallLogsSyncAdapter object) {
    // The fields are assigned directly, so they must not be made private in CallLogsSyncAdapter.
    object.authenticationClient = authenticationClient.get();
    object.smsRepository = smsRepository.get();
    object.callLogSyncRepository = callLogSyncRepository.get();
    object.callLogRepository = callLogRepository.get();
    object.contactRepository = contactRepository.get();
    object.callLogSyncClient = callLogSyncClient.get();
    // Subclass fields are set first, then the BaseSyncAdapter members.
    supertype.injectMembers(object);
  }

}
