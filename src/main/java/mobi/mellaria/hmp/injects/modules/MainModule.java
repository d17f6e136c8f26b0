/*
 * Root module of the injection graph. It declares every activity, fragment, dialog, service,
 * receiver, sync adapter, content observer and helper that may receive field injection. It also
 * gathers the client, repository and events modules, whose provide methods fill those fields, and
 * it has no provider methods of its own. Its constructor assigns the static context fields of the
 * three included modules, so a MainModule must be built before any of their bindings is resolved.
 * Creating the graph with new MainModule(context) satisfies that order.
 */
package mobi.mellaria.hmp.injects.modules;

import android.content.Context;

import dagger.Module;

import mobi.mellaria.hmp.receivers.AlarmReceiver;
import mobi.mellaria.hmp.receivers.BatteryStatusReceiver;
import mobi.mellaria.hmp.receivers.GcmReceiver;
import mobi.mellaria.hmp.receivers.SmsReceiver;
import mobi.mellaria.hmp.services.AlarmIntentService;
import mobi.mellaria.hmp.services.CallLogsInitialBackupService;
import mobi.mellaria.hmp.services.CommandHandlerService;
import mobi.mellaria.hmp.services.ContactsInitialBackupService;
import mobi.mellaria.hmp.services.ContactsMergeService;
import mobi.mellaria.hmp.services.ContactsStrictifyService;
import mobi.mellaria.hmp.services.ContactsUpdatesService;
import mobi.mellaria.hmp.services.CoreService;
import mobi.mellaria.hmp.services.InitialBackupService;
import mobi.mellaria.hmp.services.LogSendFileService;
import mobi.mellaria.hmp.services.SmsInitialBackupService;
import mobi.mellaria.hmp.services.SmsSendLetThemKnowService;
import mobi.mellaria.hmp.services.SmsSenderService;
import mobi.mellaria.hmp.sync.calllogs.CallLogsContentObserver;
import mobi.mellaria.hmp.sync.calllogs.CallLogsSyncAdapter;
import mobi.mellaria.hmp.sync.contacts.ContactsContentObserver;
import mobi.mellaria.hmp.sync.contacts.ContactsSyncAdapter;
import mobi.mellaria.hmp.sync.hmpnetwork.HmpNetworkSyncAdapter;
import mobi.mellaria.hmp.sync.messages.MessagesContentObserver;
import mobi.mellaria.hmp.sync.messages.MessagesSyncAdapter;
import mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils;
import mobi.mellaria.hmp.views.GuestHotelActivity_;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.MessagingActivity_;
import mobi.mellaria.hmp.views.RegistrationActivity_;
import mobi.mellaria.hmp.views.TutorialActivity_;
import mobi.mellaria.hmp.views.contacts.ContactsFragment_;
import mobi.mellaria.hmp.views.contacts.adapters.ContactHotelsListAdapter;
import mobi.mellaria.hmp.views.dialogs.LetThemKnowChooserDialog_;
import mobi.mellaria.hmp.views.dialogs.NumberChooserDialog_;
import mobi.mellaria.hmp.views.dialogs.ShareChooserDialog_;
import mobi.mellaria.hmp.views.guest.GuestCountdownFragment_;
import mobi.mellaria.hmp.views.guest.GuestCreditsFragment_;
import mobi.mellaria.hmp.views.guest.GuestFragment_;
import mobi.mellaria.hmp.views.guest.GuestHotelFragment_;
import mobi.mellaria.hmp.views.guest.GuestLoginFragment_;
import mobi.mellaria.hmp.views.guest.GuestLogoutFragment_;
import mobi.mellaria.hmp.views.hotel.HotelFragment_;
import mobi.mellaria.hmp.views.messages.MessageThreadChooserFragment_;
import mobi.mellaria.hmp.views.messages.MessageThreadFragment_;
import mobi.mellaria.hmp.views.messages.MessagesFragment_;
import mobi.mellaria.hmp.views.registration.SignUpEmailPasswordFragment_;
import mobi.mellaria.hmp.views.registration.SignUpPassCodeFragment_;
import mobi.mellaria.hmp.views.registration.SignUpPhoneNumberFragment_;
import mobi.mellaria.hmp.views.registration.SignUpTermsAndConditionsFragment_;
import mobi.mellaria.hmp.views.tutorial.TutorialStep1Fragment_;
import mobi.mellaria.hmp.views.tutorial.TutorialStep2Fragment_;
import mobi.mellaria.hmp.views.tutorial.TutorialStep3Fragment_;

/**
 * Every class that is injected through the graph must appear in injects and in the INJECTS keys of
 * the matching adapter. Injecting a class missing from both fails, because no members binding is
 * registered for it. The included modules are merged into this graph, so callers pass only
 * MainModule. complete = true makes graph validation check that each dependency of these types
 * resolves within this module and its includes. library = true keeps unused bindings from being
 * flagged.
 */
@Module(

        injects = {
                MainActivity_.class,
                RegistrationActivity_.class,
                MessagingActivity_.class,
                GuestHotelActivity_.class,
                TutorialActivity_.class,

                SignUpEmailPasswordFragment_.class,
                SignUpPassCodeFragment_.class,
                SignUpPhoneNumberFragment_.class,
                SignUpTermsAndConditionsFragment_.class,

                ContactsFragment_.class,
                HotelFragment_.class,
                MessagesFragment_.class,
                MessageThreadFragment_.class,
                MessageThreadChooserFragment_.class,

                GuestFragment_.class,
                GuestCountdownFragment_.class,
                GuestCreditsFragment_.class,
                GuestHotelFragment_.class,
                GuestLoginFragment_.class,
                GuestLogoutFragment_.class,

                TutorialStep1Fragment_.class,
                TutorialStep2Fragment_.class,
                TutorialStep3Fragment_.class,

                NumberChooserDialog_.class,
                LetThemKnowChooserDialog_.class,
                ShareChooserDialog_.class,

                CoreService.class,
                CommandHandlerService.class,
                SmsSenderService.class,
                InitialBackupService.class,
                CallLogsInitialBackupService.class,
                SmsInitialBackupService.class,
                ContactsInitialBackupService.class,
                ContactsMergeService.class,
                ContactsStrictifyService.class,
                ContactsUpdatesService.class,
                LogSendFileService.class,
                AlarmIntentService.class,
                SmsSendLetThemKnowService.class,

                SyncRepositoryUtils.class,

                ContactHotelsListAdapter.class,

                SmsReceiver.class,
                GcmReceiver.class,
                AlarmReceiver.class,
                BatteryStatusReceiver.class,

                CallLogsSyncAdapter.class,
                CallLogsContentObserver.class,
                MessagesSyncAdapter.class,
                MessagesContentObserver.class,
                ContactsSyncAdapter.class,
                ContactsContentObserver.class,
                HmpNetworkSyncAdapter.class
        },
        includes = {
                ClientModule.class,
                RepositoryModule.class,
                EventsModule.class,
        },
        complete = true,
        library = true
)
public class MainModule {
    // Holds the application context derived from the constructor argument. That context lives as
    // long as the process, so keeping it here does not hold on to a shorter-lived context.
    private Context context;

    public MainModule(Context context) {
        // A null argument throws a NullPointerException here, before any of the static fields
        // below are assigned.
        this.context = context.getApplicationContext();
        // These three assignments store the argument as passed, not the application context held
        // above. The fields are static, so constructing another MainModule replaces the value for
        // every graph that uses these modules.
        ClientModule.context = context;
        RepositoryModule.context = context;
        // EventsModule reads this field when its singleton PassCodeReceivedEvent is first
        // provided.
        EventsModule.context = context;
    }
}
