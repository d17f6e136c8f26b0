/*
 * Hosts the messaging fragments and chooses one from the launching intent every time the activity
 * resumes. onNewIntent replaces the stored intent so a new request reaches onResume, and each
 * extra is removed once read so the same request is not repeated on a later resume. A chooser
 * extra opens the thread chooser; otherwise a contact id or phone number opens a single thread,
 * with the id resolved through the injected ContactRepository. An unregistered user is sent to
 * RegistrationActivity after the views are bound, unless app_name equals the emulator name, and an
 * empty back stack returns to MainActivity with its messages panel open.
 */
package mobi.mellaria.hmp.views;

import android.content.Intent;

import javax.inject.Inject;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseActivityWithFragmentManagement;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.utils.ActivityUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.RegistrationUtils;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.views.events.BackButtonEmptyEvent;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;
import mobi.mellaria.hmp.views.messages.MessageThreadChooserFragment_;
import mobi.mellaria.hmp.views.messages.MessageThreadFragment_;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;

@EActivity(R.layout.act_messaging)
public class MessagingActivity extends BaseActivityWithFragmentManagement {
    private static final String TAG = "[MessagingActivity]";

	/**
	 * Any non-empty value selects the chooser; the contact id and phone number extras are strings
	 * read together in onResume.
	 */
	public static final String EXTRA_CONTACT_CHOOSER_VIEW = "extra_contact_chooser_view";
    public static final String EXTRA_CONTACT_ID = "extra_contact_id";
    public static final String EXTRA_PHONE_NUMBER = "extra_phone_number";

    public MessagingActivity() {
		super(TAG, R.id.actMessaging_fragmentContainer);
	}

    /**
     * Filled by MessagingActivity$$InjectAdapter; used only when a non-empty contact id extra is
     * present.
     */
    @Inject ContactRepository contactRepository;

	@AfterViews
	public void bind() {
		Logs.debug(TAG, "[bind]");

        String app_name = context.getString(R.string.app_name);
        if (!SplashScreenActivity.EMULATOR.equals(app_name)) {
            if (!RegistrationUtils.isRegistrationProcessDone(context)) {
                // user hasn't complete registration
                ActivityUtils.replaceActivity(this, new Intent(context, RegistrationActivity_.class));
            }
        }
	}

	@Override
	protected void onResume() {
		super.onResume();
		Logs.debug(TAG, "[onResume]");

		Intent intent = getIntent();
		if (intent != null) {
            String showContactChooserView = intent.getStringExtra(EXTRA_CONTACT_CHOOSER_VIEW);
            // The chooser extra wins: when it is set, any contact id or phone number in the same
            // intent is ignored and left on the intent.
            if (!StringUtils.isNullOrEmpty(showContactChooserView)) {
                Logs.debug(TAG, "[onResume] Show contact chooser view.");
                intent.removeExtra(EXTRA_CONTACT_CHOOSER_VIEW);

                // show contact chooser fragment
                showFragment(new ShowFragmentEvent(new MessageThreadChooserFragment_()));
            } else if (intent.hasExtra(EXTRA_CONTACT_ID) || intent.hasExtra(EXTRA_PHONE_NUMBER)) {
                String contactId = intent.getStringExtra(EXTRA_CONTACT_ID);
                Contact contact = null;
                if (!StringUtils.isNullOrEmpty(contactId)) {
                    Logs.debug(TAG, "[onResume] contact id: " + contactId);
                    intent.removeExtra(EXTRA_CONTACT_ID);
                    // get contact
                    contact = contactRepository.get(contactId);
                }
                String phoneNumber = intent.getStringExtra(EXTRA_PHONE_NUMBER);
                if (!StringUtils.isNullOrEmpty(phoneNumber)) {
                    Logs.debug(TAG, "[onResume] phoneNumber" + phoneNumber);
                    // Removing the extra does not clear the local copy, so the number still
                    // reaches the fragment below.
                    intent.removeExtra(EXTRA_PHONE_NUMBER);
                }

                Logs.debug(TAG, "[onResume] launching fragment");
                showFragment(new ShowFragmentEvent(MessageThreadFragment_.builder().contact(contact).phoneNumber(phoneNumber).build()));
            }
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Logs.debug(TAG, "[onNewIntent]");
		// Without this, getIntent would keep returning the first intent and onResume would never
		// see the new extras.
		setIntent(intent);
	}

	public void onEvent(final ReplaceActivityEvent event) {
		ActivityUtils.replaceActivity(this, event.intent);
	}

    public void onEvent(final BackButtonEmptyEvent event) {
        Intent intent = new Intent(context, MainActivity_.class);
        // The "true" value makes MainActivity.onResume open its messages panel.
        intent.putExtra(MainActivity.EXTRA_SHOW_MESSAGES, "true");
        ActivityUtils.replaceActivity(this, intent);
    }

}
