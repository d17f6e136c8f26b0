/*
 * Lets the let-them-know chooser fetch the network contact list and a fragment manager from its
 * host.
 */
package mobi.mellaria.hmp.views.dialogs.callbacks;

import android.app.FragmentManager;

import java.util.List;

import mobi.mellaria.hmp.model.contact.Contact;

public interface DialogLetThemKnowChooserCallback
{
   
    public List<Contact> getNetworkContactList();
    
 
    public FragmentManager getFragmentManager();
    
}
