/*
 * A compact row shows a contact's display name and photo, and HotelFragment builds one of these
 * per top-5 contact. Photo loading is delegated to ContactListItem.showPhoto, so this row and the
 * invite row show the same circle or placeholder.
 */
package mobi.mellaria.hmp.views.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.contact.Contact;

/**
 * Row for a network member: photo and name. Built with new, so every constructor inflates the
 * layout.
 */
public class ContactHotelListItem extends LinearLayout {
    private static final String TAG = "[ContactHotelListItem]";
    /**
     * Kept from the constructor so showContact can pass it to the photo loader.
     */
    private Context context = null;
    // components
    protected ImageView imgPhoto;
    protected TextView txtName;

    public ContactHotelListItem(final Context ctxt) {
        super(ctxt);
        init(ctxt);
    }

    public ContactHotelListItem(final Context ctxt, final AttributeSet attrs) {
        super(ctxt, attrs);
        init(ctxt);
    }

    private void init(final Context ctxt) {
        context = ctxt;
        // Inflated with attachToRoot set to true, so the layout's views become children of this
        // LinearLayout and the findViewById calls below find them.
        LayoutInflater.from(ctxt).inflate(R.layout.itm_lst_contact_hotel, this, true);

        imgPhoto = findViewById(R.id.itmContactHotel_imgPhoto);
        txtName = findViewById(R.id.itmContactHotel_txtName);
    }

    /**
     * contact must be non-null. When PhotoUtils gives no URI for its nativeId, the placeholder
     * image is shown instead.
     */
    public void showContact(final Contact contact) {
        txtName.setText(contact.getDisplayName());
        ContactListItem.showPhoto(context, imgPhoto, contact.nativeId);
    }
}
