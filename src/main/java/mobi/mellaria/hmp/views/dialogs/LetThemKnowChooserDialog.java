/*
 * Full-screen dialog that lets the user pick contacts and send each one an SMS whose text depends
 * on the share type. newInstance stores the custom message and the type name as arguments. After
 * the views are injected, bind reads them, builds the message, gets the contact list from the
 * target fragment and fills the adapter. Tapping a row toggles its check and adds or removes the
 * contact's first phone in the adapter's selection. Send starts one SMS service per selected
 * entry, opens a share chooser and closes the dialog.
 */
package mobi.mellaria.hmp.views.dialogs;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseDialogFragment;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.services.SmsSendLetThemKnowService;
import mobi.mellaria.hmp.utils.Dialogs;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.Toasts;
import mobi.mellaria.hmp.views.dialogs.adapters.DialogLetThemKnowChooserAdapter;
import mobi.mellaria.hmp.views.dialogs.callbacks.DialogLetThemKnowChooserCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

/**
 * Allow user to choose contacts to let know by SMS
 */
@EFragment(R.layout.dlg_let_them_know_chooser)
public class LetThemKnowChooserDialog extends BaseDialogFragment {
    private final static String TAG = "[LetThemKnowChooserDialog]";
    private static final String BUNDLE_CUSTOM_MESSAGE = "custom_message";
    private static final String BUNDLE_SHARE_TYPE = "share_type";
    /**
     * Taken from the target fragment in bind; Send uses its fragment manager to show the share
     * chooser.
     */
    private DialogLetThemKnowChooserCallback callback = null;
    /**
     * Created in bind and holds the selection, so addPhoneNumber, removePhoneNumber and the send
     * loop depend on bind having filled it.
     */
    DialogLetThemKnowChooserAdapter lstAdapter = null;
    // components
    @ViewById(R.id.dlgLetThemKnowChooser_lstContacts)protected ListView lstContacts;

    /**
     * Stays empty until bind builds it, and Send refuses an empty message.
     */
    private String letThemKnowMessage = "";
    private String customMessage = "";
    /**
     * Null until bind parses the argument; it is passed on to the share chooser.
     */
    private ShareTypes shareType = null;

    /**
     * share types enumeration
     */
    public enum ShareTypes {
        DEAD_BATTERY, NO_PHONE, NO_ANSWER, CUSTOM;
    }

    public static LetThemKnowChooserDialog newInstance(String _customMessage, ShareTypes _type) {
        // Creates the LetThemKnowChooserDialog_ subclass, which the annotations on this class rely
        // on for view injection and click wiring.
        LetThemKnowChooserDialog dialogToReturn = new LetThemKnowChooserDialog_();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_CUSTOM_MESSAGE, _customMessage);
        // The enum name is stored as text, and _type must not be null. NO_ANSWER is stored as
        // "NO_ANSWER" and valueOf in bind turns it back, since the enum does not override
        // toString.
        bundle.putString(BUNDLE_SHARE_TYPE, _type.toString());
        dialogToReturn.setArguments(bundle);
        return dialogToReturn;
    }


    /**
     * Dialog is created
     * @param savedInstanceState
     * @return
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams wmlp = window.getAttributes();

        // A window feature must be requested before the dialog gets its content, which is why this
        // is done while the dialog is being created.
        window.requestFeature(Window.FEATURE_NO_TITLE);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        wmlp.gravity = Gravity.TOP;
        window.setAttributes(wmlp);
        window.setBackgroundDrawableResource(android.R.color.transparent);
        return dialog;
    }

    /**
     * Dialog can now be displayed
     */
    @Override
    public void onResume() {
        super.onResume();
        Dialog thisDialog= getDialog();
        if (thisDialog != null) {
            // Sets the full-screen size again on each resume, now that the dialog is showing.
            thisDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }

    /**
     * Bind the dialog
     */
    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");
        Bundle mArgs = getArguments();
        // get share type from arguments
        final String shareTypeStr = mArgs.getString(BUNDLE_SHARE_TYPE);
        // Without a share type nothing more is set up: the list stays empty and letThemKnowMessage
        // stays empty, so Send only shows a toast and dismisses.
        if (StringUtils.isNullOrEmpty(shareTypeStr)) {
            Logs.warn(TAG, "[bind] shareTypeStr null or empty. Aborting.");
        } else {
            shareType = ShareTypes.valueOf(shareTypeStr);
            if( shareType== null) {
                Toasts.show(context, "Error loading share type");
                Logs.warn(TAG, "[bind] shareType is null");
            } else {
                // May be null. Only the CUSTOM case copies it into the SMS text, but every type
                // passes it to the share chooser.
                customMessage = mArgs.getString(BUNDLE_CUSTOM_MESSAGE);
                // set the message
                switch (shareType) {
                    case DEAD_BATTERY:
                        // Each preset text is its title and subtitle strings joined by one space.
                        letThemKnowMessage = getString(R.string.dialog_let_them_know_share_dead_battery_title) + " " +
                                getString(R.string.dialog_let_them_know_share_dead_battery_subtitle);
                        break;
                    case NO_ANSWER:
                        letThemKnowMessage = getString(R.string.dialog_let_them_know_share_no_answer_title) + " " +
                                getString(R.string.dialog_let_them_know_share_no_answer_subtitle);
                        break;
                    case NO_PHONE:
                        letThemKnowMessage = getString(R.string.dialog_let_them_know_share_no_phone_title) + " " +
                                getString(R.string.dialog_let_them_know_share_no_phone_subtitle);
                        break;
                    case CUSTOM:
                        // With CUSTOM, an empty custom message leaves the SMS text empty, so Send
                        // refuses it.
                        letThemKnowMessage = customMessage;
                    default: break;
                }

                // get the callback
                callback = (DialogLetThemKnowChooserCallback) getTargetFragment();
                // fill the adapter with contact list
                List<Contact> contactsNetwork = callback.getNetworkContactList();
                // set adapter
                lstAdapter = new DialogLetThemKnowChooserAdapter(context, contactsNetwork);
                lstContacts.setAdapter(lstAdapter);

                // set on item click listener (change check status)
                lstContacts.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        DialogLetThemKnowChooserListItem lstView = (DialogLetThemKnowChooserListItem) view;
                        if (lstView != null) {
                            final Contact contact = (Contact) lstAdapter.getItem(position);
                            if (contact != null) {
                                // get contact at position
                                if (contact.phones != null && contact.phones.size() > 0) {
                                    // The state is read before switchContactCheck flips it, so an
                                    // unchecked row is added and a checked row removed. This keeps
                                    // the selection in step with the check mark.
                                    if (!lstView.isContactChecked()) {
                                        // Only the first phone is used. If it has no strict
                                        // number, the contact is still selected, with an empty
                                        // number.
                                        final ContactPhone tmpPhone = contact.phones.get(0);
                                        // set visually checked
                                        if (tmpPhone != null && !StringUtils.isNullOrEmpty(tmpPhone.strictPhoneNumber)) {
                                            addPhoneNumber(contact.id, tmpPhone.strictPhoneNumber);
                                        } else {
                                            addPhoneNumber(contact.id, "");
                                        }
                                    } else {
                                        // remove contact id from list
                                        removePhoneNumber(contact.id);
                                    }
                                    // switch check state
                                    lstView.switchContactCheck();
                                }
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Send message to selected contacts
     */
    @Click(R.id.dlgLetThemKnowChooser_btnSend)
    protected void onClickBtnSend() {
        Logs.debug(TAG, "[onClickBtnSend]");
        // This check comes before any use of the adapter, so a dialog whose bind stopped early
        // never reaches lstAdapter.
        if (StringUtils.isNullOrEmpty(letThemKnowMessage)) {
            // no message
            Toasts.show(context, "Can't send empty message");
            // dismiss window
            dismiss();
        } else {
            // send message
            Iterator it = lstAdapter.getContactsMapToSend().entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pair = (Map.Entry) it.next();
                // send message each destination at a time
                Logs.debug(TAG, "[onClickBtnSend] key: "+pair.getKey()+", value: "+pair.getValue());
                // start sms service
                Intent intent = new Intent(context.getApplicationContext(), SmsSendLetThemKnowService.class);
                intent.putExtra("contact_id", pair.getKey());
                intent.putExtra("phone_number", pair.getValue());
                intent.putExtra("message", letThemKnowMessage);
                context.getApplicationContext().startService(intent);
            }

            // show share dialog for sharing
            Dialogs.showShareChooserDialog("Hotel My Phone", customMessage, shareType, callback.getFragmentManager());
            // dismiss window
            dismiss();
        }
    }

    /**
     * Close dialog
     */
    @Click(R.id.dlgLetThemKnowChooser_ibtClose)
    protected void onClickIbtClose() {
        dismiss();
    }

    public void addPhoneNumber(final String _contactId, final String _phoneNumber) {
        // The selection is keyed by contact id in the adapter. lstAdapter must already exist, so
        // call this only after bind.
        lstAdapter.addContactToSelection(_contactId, _phoneNumber);
    }

    public void removePhoneNumber(final String _contactId) {
        lstAdapter.removeContactFromSelection(_contactId);
    }

}
