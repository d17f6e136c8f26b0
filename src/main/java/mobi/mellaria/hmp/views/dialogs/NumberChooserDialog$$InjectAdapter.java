/*
 * Wires NumberChooserDialog into the Dagger object graph: attach looks up the ContactRepository
 * binding and the members binding of BaseDialogFragment, getDependencies reports both as
 * member-injection dependencies, and get builds a dialog with its no-argument constructor and then
 * injects it. attach must run before get or injectMembers, because both read the bindings it
 * stores and those fields are null until then.
 */
package mobi.mellaria.hmp.views.dialogs;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

import mobi.mellaria.hmp.injects.base.BaseDialogFragment;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;

/**
 * A {@link Binding} implementation for
 * {@link NumberChooserDialog}.
 */
public final class NumberChooserDialog$$InjectAdapter extends Binding<NumberChooserDialog>
        implements Provider<NumberChooserDialog>, MembersInjector<NumberChooserDialog> {
    private Binding<ContactRepository> contactRepository;
    private Binding<BaseDialogFragment> supertype;

    public NumberChooserDialog$$InjectAdapter() {
        // The first key names the type for provisioning and the second its member injection; false
        // marks it as not a singleton, so each call to get returns a new dialog.
        super("mobi.mellaria.hmp.views.dialogs.NumberChooserDialog", "members/mobi.mellaria.hmp.views.dialogs.NumberChooserDialog", false, NumberChooserDialog.class);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override public void attach(Linker linker) {
        contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", NumberChooserDialog.class, getClass().getClassLoader());
        supertype = (Binding<BaseDialogFragment>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseDialogFragment", NumberChooserDialog.class, getClass().getClassLoader(), false, true);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // Nothing goes into getBindings because the constructor takes no arguments; only the
        // injected field and the superclass members count as dependencies.
        injectMembersBindings.add(contactRepository);
        injectMembersBindings.add(supertype);
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public NumberChooserDialog get() {
        NumberChooserDialog result = new NumberChooserDialog();
        injectMembers(result);
        return result;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void injectMembers(NumberChooserDialog object) {
        object.contactRepository = contactRepository.get();
        // The subclass field is set first, then the superclass members are injected through the
        // supertype binding.
        supertype.injectMembers(object);
    }

}
