/*
 * Dialog fragment that lists the phone numbers of one contact and reports the tapped number back
 * to its target fragment. newInstance stores the contact id in the arguments. After the views are
 * injected, bind reads the id, loads the contact from the injected repository and fills the list
 * with its phones. A tap hands the contact id and the chosen number to the target's
 * DialogPhoneNumberChooserCallback, and the cancel button dismisses the dialog.
 */
package mobi.mellaria.hmp.views.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;

import javax.inject.Inject;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseDialogFragment;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.views.dialogs.adapters.DialogConnectNumberChooserAdapter;
import mobi.mellaria.hmp.views.dialogs.callbacks.DialogPhoneNumberChooserCallback;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.dlg_connect_number_chooser)
public class NumberChooserDialog extends BaseDialogFragment
{
    private static final String TAG = "[NumberChooserDialog]";

    private static final String BUNDLE_CONTACT_ID = "contactId";
    
    public static NumberChooserDialog newInstance(String contactId)
    {
    	// Instantiates NumberChooserDialog_, the AndroidAnnotations subclass for @EFragment, so
    	// the layout, injected views and click handlers declared here are wired up.
    	NumberChooserDialog dialog = new NumberChooserDialog_();
    	
    	Bundle args = new Bundle();
    	args.putString(BUNDLE_CONTACT_ID, contactId);
    	dialog.setArguments(args);
    	
    	return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        // The title feature has to be requested before the dialog receives any content, which is
        // why it is done right after the base class creates the dialog.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Inject
    protected ContactRepository contactRepository;
    
    @ViewById(R.id.dlgConnectNumberChooser_lstNumbers)
    protected ListView lstNumbers;
    
    @ViewById(R.id.dlgConnectNumberChooser_btnCancel)
    protected Button btnCancel;
    
    /**
     * Stays null until bind finds the contact, so the list has no adapter and no rows to click
     * before that.
     */
    private DialogConnectNumberChooserAdapter lstAdapter = null;
    private DialogPhoneNumberChooserCallback callback = null;

    @AfterViews
    public void bind()
    {
        // Whoever shows this dialog must set a target fragment that implements
        // DialogPhoneNumberChooserCallback, or the cast below fails.
        Logs.debug(TAG, "[bind]");
        
        // callback
        callback = (DialogPhoneNumberChooserCallback)getTargetFragment();
        
        // arguments
        String contactId = getArguments().getString(BUNDLE_CONTACT_ID);
        
        // Without an id there is nothing to load; the list keeps no adapter, so no item click can
        // reach the callback.
        if (StringUtils.isNullOrEmpty(contactId))
        {
            Logs.warn(TAG, "[bind] contactId null or empty. Aborting.");
            return;
        }
        
        // load the contact
        Contact c = contactRepository.get(contactId);
        
        // An id the repository does not know also leaves the list empty while the dialog stays
        // open.
        if (c == null)
        {
            Logs.warn(TAG, "[bind] contact is null. Aborting.");
            return;
        }
        else
        {
            // create adapter
            lstAdapter = new DialogConnectNumberChooserAdapter(context, c.phones);
            // bind as list view adapter
            lstNumbers.setAdapter(lstAdapter);
        }
        
    }

    @ItemClick(R.id.dlgConnectNumberChooser_lstNumbers)
    protected void onItemClickLstNumbers(int position)
    {
        // The position indexes the adapter's phone list, so the item is a ContactPhone; the dialog
        // stays open after a choice, and only cancel dismisses it.
        Logs.debug(TAG, "[onItemClickLstNumbers] pos: " + position);
        
        // add the phone number
        callback.addPhoneNumber(getArguments().getString(BUNDLE_CONTACT_ID), ((ContactPhone) lstAdapter.getItem(position)).phoneNumber);
    }
    
    @Click(R.id.dlgConnectNumberChooser_btnCancel)
    protected void onClickBtnCancel()
    {
        dismiss();
    }

}
