/*
 * A row for a contact outside the network, with an invite button whose label and enabled state
 * follow whether ContactUtils records an invite as sent. showContact binds the contact, and the
 * click listener reads it at click time. The listener reloads the full contact from
 * ContactRepositoryDB and opens the number chooser. The static showPhoto is the shared photo
 * loader, also used by ContactHotelListItem and MessageThreadListItem.
 */
package mobi.mellaria.hmp.views.contacts;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.model.photo.GlideCircleWithBorderTransform;
import mobi.mellaria.hmp.utils.ContactUtils;
import mobi.mellaria.hmp.utils.Dialogs;
import mobi.mellaria.hmp.utils.PhotoUtils;

/**
 * Row for a contact outside the network: photo, name and the invite button. Built with new, so
 * every constructor inflates the layout.
 */
public class ContactListItem extends LinearLayout {
    private static final String TAG = "[ContactListItem]";
    /**
     * Kept from the constructor for the dialog, the repository and the photo loader.
     */
    private Context context = null;
    // components
    protected ImageView imgPhoto;
    protected TextView txtName;
    protected Button btnInvite;

    /**
     * Null until showContact is first called. Because the listener reads this field, a recycled
     * row invites whichever contact it currently shows.
     */
    private Contact contact;

    public ContactListItem(final Context ctxt) {
        super(ctxt);
        init(ctxt);
    }

    public ContactListItem(final Context ctxt, final AttributeSet attrs) {
        super(ctxt, attrs);
        init(ctxt);
    }

    private void init(final Context ctxt) {
        context = ctxt;
        LayoutInflater.from(ctxt).inflate(R.layout.itm_lst_contact, this, true);

        imgPhoto = findViewById(R.id.itmContact_imgPhoto);
        txtName = findViewById(R.id.itmContact_txtName);
        btnInvite = findViewById(R.id.itmContact_btnInvite);
        // The listener is set once, at inflation, and looks up contact only when clicked instead
        // of capturing one.
        btnInvite.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // The list holds contacts without their phones; the chooser needs them.
                if (contact != null) {
                    // A repository is created for each click, and its lookup runs on the thread
                    // that handles the click.
                    Dialogs.showConnectNumberChooserDialog(context, new ContactRepositoryDB(context).get(contact.id));
                }
            }
        });
    }

    public void showContact(final Contact contact) {
        // Stored before anything else so the invite listener sees the contact now on screen.
        this.contact = contact;
        txtName.setText(contact.getDisplayName());

        // An invited contact can be invited again only after the sent ids are cleared.
        boolean invited = ContactUtils.isContactConnectInviteSent(context, contact.id);
        // Both the enabled state and the label are set on every call, because a recycled row may
        // previously have shown a contact in the other state.
        btnInvite.setEnabled(!invited);
        btnInvite.setText(invited ? R.string.contacts_item_invited : R.string.contacts_item_invite);

        showPhoto(context, imgPhoto, contact.nativeId);
    }

    /**
     * The contact's photo in a circle, or the no-photo placeholder. Recycled rows drop the
     * previous contact's photo first.
     */
    public static void showPhoto(Context context, ImageView imgPhoto, String nativeId) {
        // A null URI means there is no photo to load for this nativeId.
        Uri photoUri = PhotoUtils.getContactPhotoURI(nativeId);
        if (photoUri != null) {
            // Glide loads asynchronously, showing the placeholder until the image arrives. RESULT
            // caches the transformed image, so the circle is not recomputed on every load.
            Glide.with(context).
                    load(photoUri).
                    placeholder(R.drawable.contact_nophoto).
                    diskCacheStrategy(DiskCacheStrategy.RESULT).
                    transform(new GlideCircleWithBorderTransform(context, 1)).
                    into(imgPhoto);
        } else {
            // The clear comes before setImageResource so that a slower, earlier load into this
            // view cannot finish later and replace the placeholder.
            Glide.clear(imgPhoto);
            imgPhoto.setImageResource(R.drawable.contact_nophoto);
        }
    }
}
