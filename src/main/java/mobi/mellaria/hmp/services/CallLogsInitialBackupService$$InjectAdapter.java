/*
 * Dagger binding that creates and injects CallLogsInitialBackupService. attach resolves the
 * bindings for both repositories and for the BaseIntentService members. get constructs a new
 * instance, and injectMembers fills its two protected fields before delegating to the supertype
 * binding. attach must run before get or injectMembers, because the three binding fields are null
 * until it does. getDependencies reports all three only as members-injection dependencies, since
 * the constructor takes no arguments.
 */
package mobi.mellaria.hmp.services;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository;
import mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository;

public final class CallLogsInitialBackupService$$InjectAdapter extends Binding<CallLogsInitialBackupService> implements Provider<CallLogsInitialBackupService>, MembersInjector<CallLogsInitialBackupService> {
  private Binding<CallLogRepository> callLogRepository;
  private Binding<CallLogSyncRepository> callLogSyncRepository;
  private Binding<BaseIntentService> supertype;

  public CallLogsInitialBackupService$$InjectAdapter() {
    // The first key provides the service itself, the "members/" key injects an existing instance,
    // and false marks the binding as not a singleton.
    super("mobi.mellaria.hmp.services.CallLogsInitialBackupService", "members/mobi.mellaria.hmp.services.CallLogsInitialBackupService", false, CallLogsInitialBackupService.class);
  }

  @Override
  public void attach(Linker linker) {
    callLogRepository = (Binding<CallLogRepository>) linker.requestBinding("mobi.mellaria.hmp.model.calllog.repositories.CallLogRepository", CallLogsInitialBackupService.class, getClass().getClassLoader());
    callLogSyncRepository = (Binding<CallLogSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.calllog.repositories.CallLogSyncRepository", CallLogsInitialBackupService.class, getClass().getClassLoader());
    // The two extra flags let the BaseIntentService members binding link even if that class has no
    // injectable members of its own.
    supertype = (Binding<BaseIntentService>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseIntentService", CallLogsInitialBackupService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(callLogRepository);
    injectMembersBindings.add(callLogSyncRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public CallLogsInitialBackupService get() {
    CallLogsInitialBackupService result = new CallLogsInitialBackupService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(CallLogsInitialBackupService object) {
    object.callLogRepository = callLogRepository.get();
    object.callLogSyncRepository = callLogSyncRepository.get();
    // The subclass's fields are set first, then the base class members are injected into the same
    // object.
    supertype.injectMembers(object);
  }
}
