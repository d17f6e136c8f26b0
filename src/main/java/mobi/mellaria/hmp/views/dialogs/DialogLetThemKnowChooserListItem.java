/*
 * A list row for the let-them-know chooser that shows a contact's name, photo and a check mark.
 * The checked flag lives in the row itself. showContact sets it from the caller and
 * switchContactCheck flips it, and both then call refreshContactCheck, so the mark follows the
 * flag. The constructors inflate the layout and look up the views, so showContact can run right
 * after construction.
 */
package mobi.mellaria.hmp.views.dialogs;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.photo.GlideCircleWithBorderTransform;
import mobi.mellaria.hmp.utils.PhotoUtils;
import mobi.mellaria.hmp.utils.StringUtils;

public class DialogLetThemKnowChooserListItem extends LinearLayout {
    private static final String TAG = "[DialogLetThemKnowChooserListItem]";
    private Context context = null;
    // components
    protected LinearLayout layGlobal;
    protected ImageView imgPhoto;
    protected TextView txtName;
    protected ImageView imgCheck;

    /**
     * False until showContact or switchContactCheck sets it; isContactChecked reports it.
     */
    private boolean isChecked = false;

    public DialogLetThemKnowChooserListItem(final Context ctxt) {
        super(ctxt);
        init(ctxt);
    }

    /**
     * Constructor
     * @param ctxt : context
     * @param attrs : attributes
     */
    public DialogLetThemKnowChooserListItem(final Context ctxt, final AttributeSet attrs) {
        super(ctxt, attrs);
        init(ctxt);
    }

    public DialogLetThemKnowChooserListItem(final Context ctxt, final AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        init(ctxt);
    }

    /**
     * Initialization
     * @param ctxt : context
     */
    private void init(final Context ctxt) {
        context = ctxt;
        // Attaching to this row (last argument true) lets findViewById below find the child views.
        LayoutInflater.from(ctxt).inflate(R.layout.itm_lst_dlg_let_them_know_chooser, this, true);

        // get components
        layGlobal = (LinearLayout) findViewById(R.id.dlgLetThemKnowChooserItm_layGlobal);
        imgPhoto = (ImageView) findViewById(R.id.dlgLetThemKnowChooserItm_imgPhoto);
        txtName = (TextView) findViewById(R.id.dlgLetThemKnowChooserItm_txtName);
        imgCheck = (ImageView) findViewById(R.id.dlgLetThemKnowChooserItm_imgCheck);
    }


    /**
     * Show the given contact details
     * @param contact : contact
     */
    public void showContact(final Contact contact, boolean _isChecked) {
        // A null contact changes nothing, so the row keeps its name, photo and check state.
        if (contact != null) {
            // set name
            if (!StringUtils.isNullOrEmpty(contact.fullName)) {
                txtName.setText(contact.fullName);
            } else {
                // Clearing the text keeps a reused row from still showing the name it had before.
                txtName.setText("");
            }

            // set checked or not
            isChecked = _isChecked;
            refreshContactCheck();

            // Without a native id or a photo URI, no load is made and imgPhoto shows no photo; a
            // recycled row drops its earlier load first.
            Glide.clear(imgPhoto);
            imgPhoto.setImageResource(R.drawable.contact_nophoto);
            if (!StringUtils.isNullOrEmpty(contact.nativeId)) {
                Uri photoUri = PhotoUtils.getContactPhotoURI(contact.nativeId);
                if (photoUri != null) {
                    // contact has picture
                    Glide.with(context).
                            load(photoUri).
                            placeholder(R.drawable.contact_nophoto).
                            diskCacheStrategy(DiskCacheStrategy.RESULT).
                            transform(new GlideCircleWithBorderTransform(context, 1)).
                            into(imgPhoto);
                }
            }
        }
    }

    public void switchContactCheck() {
        // For example, a checked row becomes unchecked and its mark is hidden.
        isChecked = !isChecked;
        refreshContactCheck();
    }

    public boolean isContactChecked() {
        return isChecked;
    }

    public void refreshContactCheck() {
        if (isChecked) {
            imgCheck.setVisibility(View.VISIBLE);
        } else {
            // GONE rather than INVISIBLE also frees the mark's space in the row layout.
            imgCheck.setVisibility(View.GONE);
        }
    }
}
