/*
 * Describes MainModule to the Dagger 1 runtime: the types it may inject members into, the three
 * modules it pulls in, and its complete and library flags. It contributes no bindings of its own,
 * so every dependency of the listed types must come from ClientModule, RepositoryModule or
 * EventsModule. Because newModule is not overridden, the runtime cannot create MainModule by
 * itself, and a MainModule instance has to be passed in when the graph is built. That fits
 * MainModule's Context-taking constructor.
 */
package mobi.mellaria.hmp.injects.modules;

import dagger.internal.ModuleAdapter;

public final class MainModule$$ModuleAdapter extends ModuleAdapter<MainModule> {
  private static final String[] INJECTS = { "members/mobi.mellaria.hmp.views.MainActivity_", "members/mobi.mellaria.hmp.views.RegistrationActivity_", "members/mobi.mellaria.hmp.views.MessagingActivity_", "members/mobi.mellaria.hmp.views.GuestHotelActivity_", "members/mobi.mellaria.hmp.views.TutorialActivity_", "members/mobi.mellaria.hmp.views.registration.SignUpEmailPasswordFragment_", "members/mobi.mellaria.hmp.views.registration.SignUpPassCodeFragment_", "members/mobi.mellaria.hmp.views.registration.SignUpPhoneNumberFragment_", "members/mobi.mellaria.hmp.views.registration.SignUpTermsAndConditionsFragment_", "members/mobi.mellaria.hmp.views.contacts.ContactsFragment_", "members/mobi.mellaria.hmp.views.hotel.HotelFragment_", "members/mobi.mellaria.hmp.views.messages.MessagesFragment_", "members/mobi.mellaria.hmp.views.messages.MessageThreadFragment_", "members/mobi.mellaria.hmp.views.messages.MessageThreadChooserFragment_", "members/mobi.mellaria.hmp.views.guest.GuestFragment_", "members/mobi.mellaria.hmp.views.guest.GuestCountdownFragment_", "members/mobi.mellaria.hmp.views.guest.GuestCreditsFragment_", "members/mobi.mellaria.hmp.views.guest.GuestHotelFragment_", "members/mobi.mellaria.hmp.views.guest.GuestLoginFragment_", "members/mobi.mellaria.hmp.views.guest.GuestLogoutFragment_", "members/mobi.mellaria.hmp.views.tutorial.TutorialStep1Fragment_", "members/mobi.mellaria.hmp.views.tutorial.TutorialStep2Fragment_", "members/mobi.mellaria.hmp.views.tutorial.TutorialStep3Fragment_", "members/mobi.mellaria.hmp.views.dialogs.NumberChooserDialog_", "members/mobi.mellaria.hmp.views.dialogs.LetThemKnowChooserDialog_", "members/mobi.mellaria.hmp.views.dialogs.ShareChooserDialog_", "members/mobi.mellaria.hmp.services.CoreService", "members/mobi.mellaria.hmp.services.CommandHandlerService", "members/mobi.mellaria.hmp.services.SmsSenderService", "members/mobi.mellaria.hmp.services.InitialBackupService", "members/mobi.mellaria.hmp.services.CallLogsInitialBackupService", "members/mobi.mellaria.hmp.services.SmsInitialBackupService", "members/mobi.mellaria.hmp.services.ContactsInitialBackupService", "members/mobi.mellaria.hmp.services.ContactsMergeService", "members/mobi.mellaria.hmp.services.ContactsStrictifyService", "members/mobi.mellaria.hmp.services.ContactsUpdatesService", "members/mobi.mellaria.hmp.services.LogSendFileService", "members/mobi.mellaria.hmp.services.AlarmIntentService", "members/mobi.mellaria.hmp.services.SmsSendLetThemKnowService", "members/mobi.mellaria.hmp.sync.utils.SyncRepositoryUtils", "members/mobi.mellaria.hmp.views.contacts.adapters.ContactHotelsListAdapter", "members/mobi.mellaria.hmp.receivers.SmsReceiver", "members/mobi.mellaria.hmp.receivers.GcmReceiver", "members/mobi.mellaria.hmp.receivers.AlarmReceiver", "members/mobi.mellaria.hmp.receivers.BatteryStatusReceiver", "members/mobi.mellaria.hmp.sync.calllogs.CallLogsSyncAdapter", "members/mobi.mellaria.hmp.sync.calllogs.CallLogsContentObserver", "members/mobi.mellaria.hmp.sync.messages.MessagesSyncAdapter", "members/mobi.mellaria.hmp.sync.messages.MessagesContentObserver", "members/mobi.mellaria.hmp.sync.contacts.ContactsSyncAdapter", "members/mobi.mellaria.hmp.sync.contacts.ContactsContentObserver", "members/mobi.mellaria.hmp.sync.hmpnetwork.HmpNetworkSyncAdapter" };

  private static final Class<?>[] STATIC_INJECTIONS = { };

  /**
   * Including these modules merges their bindings into the same graph, and the runtime follows
   * their own includes in turn. EventsModule includes nothing further.
   */
  private static final Class<?>[] INCLUDES = { ClientModule.class, RepositoryModule.class, EventsModule.class };

  public MainModule$$ModuleAdapter() {
    // complete=true makes validation fail if a listed type needs a binding that no included module
    // supplies. library=true stops bindings that no listed type uses from being reported as
    // unused.
    super(MainModule.class, INJECTS, STATIC_INJECTIONS, false /* overrides */, INCLUDES, true /*
        complete */, true /* library */);
  }
}
