package mobi.mellaria.hmp.services;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseIntentService;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository;

/**
 * A class implementing explicit reflection for use by Dagger. This class was generated to help
 * perform both field and constructor style injection. This class contains a public no-arg
 * constructor to allow Dagger to instantiate the class.
 *
 */
public final class ContactsStrictifyService$$InjectAdapter extends Binding<ContactsStrictifyService> implements Provider<ContactsStrictifyService>, MembersInjector<ContactsStrictifyService> {
    /**
     * These stay null until attach() runs; injectMembers must not be called before linking.
     */
    private Binding<ContactRepository> contactRepository;
    private Binding<ContactMergeRepository> contactMergeRepository;
    private Binding<ContactSyncRepository> contactSyncRepository;
    private Binding<BaseIntentService> supertype;
    /**
     * Creates an unlinked binding.
     */
    public ContactsStrictifyService$$InjectAdapter() {
        // The first key provides instances and the second injects members. false means not a
        // singleton, so get() builds a new service on every call.
        super("mobi.mellaria.hmp.services.ContactsStrictifyService", "members/mobi.mellaria.hmp.services.ContactsStrictifyService", false, ContactsStrictifyService.class);
    }

    /**
     * Links all unlinked dependencies in this binding as prescribed in {@link Linker#requestBinding}.
     * 
     * @param linker the linker associated with this binding.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void attach(Linker linker) {
        contactRepository = (Binding<ContactRepository>)linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", ContactsStrictifyService.class, getClass().getClassLoader());
        contactMergeRepository = (Binding<ContactMergeRepository>)linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository", ContactsStrictifyService.class, getClass().getClassLoader());
        contactSyncRepository = (Binding<ContactSyncRepository>)linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactSyncRepository", ContactsStrictifyService.class, getClass().getClassLoader());
        // Requested by its members key, so only the base class's field injection is used; it is
        // never constructed through this binding.
        supertype = (Binding<BaseIntentService>)linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseIntentService", ContactsStrictifyService.class, getClass().getClassLoader(), false, true);
    }

    /**
     * Adds all linked dependencies to the {@code injectMembersBindings} set.
     *
     * @param getBindings the gettable bindings
     * @param injectMembersBindings the members injector bindings.
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Every dependency goes into the members set and getBindings stays empty, because the
        // no-arg constructor needs nothing injected.
        injectMembersBindings.add(contactRepository);
        injectMembersBindings.add(contactMergeRepository);
        injectMembersBindings.add(contactSyncRepository);
        injectMembersBindings.add(supertype);
    }

    /**
     * Returns the fully provisioned instance satisfying this binding.
     */
    @Override
    public ContactsStrictifyService get() {
        // Built with the public no-arg constructor, then filled in by field injection.
        ContactsStrictifyService result = new ContactsStrictifyService();
        injectMembers(result);
        return result;
    }

    /**
     * Injects the {@code @Inject}-annotated fields in the given instance, then the supertype's members.
     * 
     * @param object the instance whose members should be injected.
     */
    @Override
    public void injectMembers(ContactsStrictifyService object) {
        // Field order here doesn't matter. Each get() resolves its own binding on its own.
        object.contactRepository = contactRepository.get();
        object.contactMergeRepository = contactMergeRepository.get();
        object.contactSyncRepository = contactSyncRepository.get();
        supertype.injectMembers(object);
    }

}
