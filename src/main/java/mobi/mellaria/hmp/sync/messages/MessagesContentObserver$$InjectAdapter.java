package mobi.mellaria.hmp.sync.messages;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import mobi.mellaria.hmp.injects.base.BaseContentObserver;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsRepository;
import mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository;

/**
 * Injects the repositories of a {@link MessagesContentObserver}, then the
 * members of its supertype.
 */
public final class MessagesContentObserver$$InjectAdapter extends Binding<MessagesContentObserver> implements MembersInjector<MessagesContentObserver> {
    private Binding<ContactRepository> contactRepository;
    private Binding<SmsBatchRepository> smsBatchRepository;
    private Binding<SmsRepository> smsRepository;
    private Binding<SmsSyncRepository> smsSyncRepository;
    private Binding<BaseContentObserver> supertype;

    public MessagesContentObserver$$InjectAdapter() {
        // The provide key is null and the key is "members/", so only fields are injected;
        // instances come from getInstance, the constructor being private.
        super(null, "members/mobi.mellaria.hmp.sync.messages.MessagesContentObserver", false, MessagesContentObserver.class);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void attach(Linker linker) {
        this.smsRepository = (Binding<SmsRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsRepository", MessagesContentObserver.class, getClass().getClassLoader());
        this.contactRepository = (Binding<ContactRepository>) linker.requestBinding("mobi.mellaria.hmp.model.contact.repositories.ContactRepository", MessagesContentObserver.class, getClass().getClassLoader());
        this.smsSyncRepository = (Binding<SmsSyncRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsSyncRepository", MessagesContentObserver.class, getClass().getClassLoader());
        this.smsBatchRepository = (Binding<SmsBatchRepository>) linker.requestBinding("mobi.mellaria.hmp.model.sms.repositories.SmsBatchRepository", MessagesContentObserver.class, getClass().getClassLoader());
        // The supertype binding is requested by its "members/" key so that its fields are injected
        // as well.
        this.supertype = (Binding<BaseContentObserver>) linker.requestBinding("members/mobi.mellaria.hmp.injects.base.BaseContentObserver", MessagesContentObserver.class, getClass().getClassLoader(), false, true);
    }

    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All bindings are listed as member dependencies so the linker resolves them before
        // injectMembers runs.
        injectMembersBindings.add(this.smsRepository);
        injectMembersBindings.add(this.contactRepository);
        injectMembersBindings.add(this.smsSyncRepository);
        injectMembersBindings.add(this.smsBatchRepository);
        injectMembersBindings.add(this.supertype);
    }

    @Override
    public void injectMembers(MessagesContentObserver messagesContentObserver) {
        messagesContentObserver.smsRepository = this.smsRepository.get();
        messagesContentObserver.contactRepository = this.contactRepository.get();
        messagesContentObserver.smsSyncRepository = this.smsSyncRepository.get();
        messagesContentObserver.smsBatchRepository = this.smsBatchRepository.get();
        // Supertype members are injected after this class's own fields.
        this.supertype.injectMembers(messagesContentObserver);
    }
}
