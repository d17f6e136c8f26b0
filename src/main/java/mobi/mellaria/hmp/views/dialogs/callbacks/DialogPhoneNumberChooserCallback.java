/*
 * Receives the phone number picked for a contact in NumberChooserDialog.
 */
package mobi.mellaria.hmp.views.dialogs.callbacks;

public interface DialogPhoneNumberChooserCallback
{
   
    public void addPhoneNumber(final String contactId, final String phoneNumber);
    
}
