/*
 * Supplies Dagger with member injection for ContactsSyncAdapter: attach resolves one binding per
 * injected field plus one for the superclass members, getDependencies reports them to the graph,
 * and injectMembers copies their values into an existing instance. attach must run before
 * injectMembers, since the binding fields start null.
 */
package mobi.mellaria.hmp.sync.contacts;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mobi.mellaria.hmp.injects.base.BaseSyncAdapter;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.contact.ContactSyncClient;

public final class ContactsSyncAdapter$$InjectAdapter extends Binding<ContactsSyncAdapter> implements MembersInjector<ContactsSyncAdapter> {
  private Binding<ContactSyncRepository> contactSyncRepository;
  private Binding<ContactRepository> contactRepository;
  private Binding<ContactSyncClient> contactSyncClient;
  private Binding<AuthenticationClient> authenticationClient;
  private Binding<BaseSyncAdapter> supertype;

  public ContactsSyncAdapter$$InjectAdapter() {
    // A null provide key with the members key registers this only for injecting members of
    // instances created elsewhere, not for constructing them; false marks it non-singleton.
    super(null, "members/mobi.mellaria.hmp.sync.contacts.ContactsSyncAdapter", false, ContactsSyncAdapter.class);
  }

  @Override
  public void attach(Linker linker) {
    contactSyncRepository = (Binding<ContactSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository", ContactsSyncAdapter.class, getClass().getClassLoader());
    contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", ContactsSyncAdapter.class, getClass().getClassLoader());
    contactSyncClient = (Binding<ContactSyncClient>) linker.requestBinding("mobi.mellaria.hmp.ws.contact.ContactSyncClient", ContactsSyncAdapter.class, getClass().getClassLoader());
    authenticationClient = (Binding<AuthenticationClient>) linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", ContactsSyncAdapter.class, getClass().getClassLoader());
    // The members/ key requests the superclass's own member injector, and the last two arguments
    // are passed explicitly as false and true, unlike the three-argument calls above.
    supertype = (Binding<BaseSyncAdapter>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseSyncAdapter", ContactsSyncAdapter.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // All five bindings go into the members set and none into getBindings, since no constructor
    // arguments are injected.
    injectMembersBindings.add(contactSyncRepository);
    injectMembersBindings.add(contactRepository);
    injectMembersBindings.add(contactSyncClient);
    injectMembersBindings.add(authenticationClient);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(ContactsSyncAdapter object) {
    object.contactSyncRepository = contactSyncRepository.get();
    object.contactRepository = contactRepository.get();
    object.contactSyncClient = contactSyncClient.get();
    object.authenticationClient = authenticationClient.get();
    // The superclass members are injected after this class's four fields.
    supertype.injectMembers(object);
  }
}
