package mobi.mellaria.hmp.sync.messages;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mobi.mellaria.hmp.injects.base.BaseSyncAdapter;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;
import mobi.mellaria.hmp.ws.authentication.AuthenticationClient;
import mobi.mellaria.hmp.ws.sms.SmsSyncClient;

/**
 * A {@link Binding} representing a field injection.
 */
public final class MessagesSyncAdapter$$InjectAdapter extends Binding<MessagesSyncAdapter> implements MembersInjector<MessagesSyncAdapter> {
	/**
	 * The field binding for {@code authenticationClient}.
	 */
	private Binding<AuthenticationClient> authenticationClient;
	/**
	 * The field binding for {@code smsSyncRepository}.
	 */
	private Binding<SmsSyncRepository> smsSyncRepository;
	/**
	 * The field binding for {@code smsRepository}.
	 */
	private Binding<SmsRepository> smsRepository;
	/**
	 * The field binding for {@code smsBatchRepository}.
	 */
	private Binding<SmsBatchRepository> smsBatchRepository;
	/**
	 * The field binding for {@code contactRepository}.
	 */
	private Binding<ContactRepository> contactRepository;
	/**
	 * The field binding for {@code smsSyncClient}.
	 */
	private Binding<SmsSyncClient> smsSyncClient;
	/**
	 * The binding for {@code MessagesSyncAdapter}'s supertype.
	 */
	private Binding<BaseSyncAdapter> supertype;

	/**
	 * Creates a new field injection adapter for fields in
	 * {@code MessagesSyncAdapter}, and any of its superclasses. If any of
	 * the dependencies of this binding cannot be resolved, this binding
	 * will also be unresolved.
	 */
	public MessagesSyncAdapter$$InjectAdapter() {
		// Dagger 1 members-only binding: with a null provide key it can inject fields but never
		// creates instances. The false makes it non-singleton.
		super(null, "members/mobi.mellaria.hmp.sync.messages.MessagesSyncAdapter", false, MessagesSyncAdapter.class);
	}

	/**
	 * Invoked by a linker after all bindings have had their dependencies
	 * linked. This method obtains references to the other bindings
	 * necessary for this implementation. This prevents application
	 * bindings from being coupled to each other.
	 *
	 * @param linker linker to use
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void attach(Linker linker) {
		// Keys are fully qualified type names and must match the keys the modules provide.
		// Renaming or moving a type needs the same change here.
		authenticationClient = (Binding<AuthenticationClient>)linker.requestBinding("mobi.mellaria.hmp.ws.authentication.AuthenticationClient", MessagesSyncAdapter.class, getClass().getClassLoader());
		smsSyncRepository = (Binding<SmsSyncRepository>)linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository", MessagesSyncAdapter.class, getClass().getClassLoader());
		smsRepository = (Binding<SmsRepository>)linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsRepository", MessagesSyncAdapter.class, getClass().getClassLoader());
		smsBatchRepository = (Binding<SmsBatchRepository>)linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository", MessagesSyncAdapter.class, getClass().getClassLoader());
		contactRepository = (Binding<ContactRepository>)linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", MessagesSyncAdapter.class, getClass().getClassLoader());
		smsSyncClient = (Binding<SmsSyncClient>)linker.requestBinding("mobi.mellaria.hmp.ws.sms.SmsSyncClient", MessagesSyncAdapter.class, getClass().getClassLoader());
		// The flags mustHaveInjections=false and library=true let the base class link even when it
		// declares no @Inject members.
		supertype = (Binding<BaseSyncAdapter>)linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseSyncAdapter", MessagesSyncAdapter.class, getClass().getClassLoader(), false, true);
	}

	/**
	 * Invoked to protect injectable fields of the given set of
	 * dependencies. This should add dependencies whose fields will be
	 * either assigned or injected into the fields of instances of {code
	 * T}.
	 *
	 * @param getBindings {@link Set} of bindings that provide dependencies
	 * to {code T}'s non-injectable methods. If your {@code inject} method
	 * has parameters, you must add their corresponding bindings to this
	 * set. Most implementations do not override this method.
	 * @param injectMembersBindings {@link Set} of bindings that provide
	 * dependencies to {code T}'s injectable fields and methods. Add all
	 * field and method bindings to this set.
	 */
	@Override
	public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
		injectMembersBindings.add(authenticationClient);
		injectMembersBindings.add(smsSyncRepository);
		injectMembersBindings.add(smsRepository);
		injectMembersBindings.add(smsBatchRepository);
		injectMembersBindings.add(contactRepository);
		injectMembersBindings.add(smsSyncClient);
		// The supertype is listed so its own dependencies are checked at link time along with this
		// class's.
		injectMembersBindings.add(supertype);
	}

	/**
	 * Injects any {@code @Inject} annotated fields in the given instance,
	 * satisfying their dependencies.
	 *
	 * @param object The object for which to inject fields.
	 */
	@Override
	public void injectMembers(MessagesSyncAdapter object) {
		// Each field is filled from its binding's get(), and the base class members are injected
		// last. The order matches the fields declared in MessagesSyncAdapter.
		object.authenticationClient = authenticationClient.get();
		object.smsSyncRepository = smsSyncRepository.get();
		object.smsRepository = smsRepository.get();
		object.smsBatchRepository = smsBatchRepository.get();
		object.contactRepository = contactRepository.get();
		object.smsSyncClient = smsSyncClient.get();
		supertype.injectMembers(object);
	}

}
