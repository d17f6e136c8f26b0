package mobi.mellaria.hmp.services;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseService;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.ws.sms.SmsBatchClient;

/**
 * Dagger binding that builds SmsSenderService and fills its injected fields, then the injected
 * members of BaseService.
 */
public final class SmsSenderService$$InjectAdapter extends Binding<SmsSenderService> implements Provider<SmsSenderService>, MembersInjector<SmsSenderService> {
  private Binding<SmsBatchClient> smsBatchClient;
  private Binding<SmsBatchRepository> smsBatchRepository;
  private Binding<SmsSyncRepository> smsSyncRepository;
  private Binding<SmsRepository> smsRepository;
  private Binding<ContactRepository> contactRepository;
  private Binding<BaseService> supertype;

  public SmsSenderService$$InjectAdapter() {
    // Keys are the provide key and the members key. false means it is not a singleton, and the
    // last argument is the class it is required by.
    super("mobi.mellaria.hmp.services.SmsSenderService", "members/mobi.mellaria.hmp.services.SmsSenderService", false, SmsSenderService.class);
  }

  @Override
  public void attach(Linker linker) {
    // Keys are fully qualified class names and must match what the modules provide.
    smsBatchClient = (Binding<SmsBatchClient>) linker.requestBinding("mobi.mellaria.hmp.ws.sms.SmsBatchClient", SmsSenderService.class, getClass().getClassLoader());
    smsBatchRepository = (Binding<SmsBatchRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository", SmsSenderService.class, getClass().getClassLoader());
    smsSyncRepository = (Binding<SmsSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository", SmsSenderService.class, getClass().getClassLoader());
    smsRepository = (Binding<SmsRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsRepository", SmsSenderService.class, getClass().getClassLoader());
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", SmsSenderService.class, getClass().getClassLoader());
    // The members key with the library flag lets BaseService fields come from their own adapter
    // without BaseService having to declare injections.
    supertype = (Binding<BaseService>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseService", SmsSenderService.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All dependencies are members bindings because the constructor takes no arguments.
    injectMembersBindings.add(smsBatchClient);
    injectMembersBindings.add(smsBatchRepository);
    injectMembersBindings.add(smsSyncRepository);
    injectMembersBindings.add(smsRepository);
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(supertype);
  }

  @Override
  public SmsSenderService get() {
    SmsSenderService result = new SmsSenderService();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(SmsSenderService object) {
    object.smsBatchClient = smsBatchClient.get();
    object.smsBatchRepository = smsBatchRepository.get();
    object.smsSyncRepository = smsSyncRepository.get();
    object.smsRepository = smsRepository.get();
    object.contactRepository = contactRepository.get();
    // BaseService fields are injected after this class's own fields.
    supertype.injectMembers(object);
  }

}
