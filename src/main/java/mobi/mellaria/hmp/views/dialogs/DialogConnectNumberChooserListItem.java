/*
 * A list row that shows one ContactPhone as a label and a number. Every constructor inflates the
 * row layout into this LinearLayout and looks up the two text views. showContactPhone can
 * therefore be called right after construction.
 */
package mobi.mellaria.hmp.views.dialogs;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.contact.ContactPhone;

import org.androidannotations.annotations.EViewGroup;

@EViewGroup(R.layout.itm_lst_dlg_connect_number_chooser)
public class DialogConnectNumberChooserListItem extends LinearLayout {
    private static final String TAG = "[ContactHotelListItem]";
    private Context context = null;
    // components

    protected Button btnCancel;
    /**
     * Set by init from the inflated layout; showContactPhone writes the phone's title here.
     */
    protected TextView txtType;
    protected TextView txtNumber;


    /**
     * Constructor
     * @param ctxt
     */
    public DialogConnectNumberChooserListItem(final Context ctxt) {
        super(ctxt);
        init(ctxt);
    }

    /**
     *  Constructor
     * @param ctxt
     * @param attrs
     */
    public DialogConnectNumberChooserListItem(final Context ctxt, final AttributeSet attrs) {
        super(ctxt, attrs);
        init(ctxt);
    }

    /**
     *  Constructor
     * @param ctxt
     * @param attrs
     */
    public DialogConnectNumberChooserListItem(final Context ctxt, final AttributeSet attrs, int defStyle) {
        super(ctxt, attrs, defStyle);
        init(ctxt);
    }

    /**
     * Initialization
     * @param ctxt
     */
    private void init(final Context ctxt) {
        context = ctxt;
        // With the last argument true, the layout's views become children of this row, which the
        // findViewById calls below need.
        LayoutInflater.from(ctxt).inflate(R.layout.itm_lst_dlg_connect_number_chooser, this, true);

        // get components
        txtType = (TextView) findViewById(R.id.dlgConnectNumberChooserItm_txtType);
        txtNumber = (TextView) findViewById(R.id.dlgConnectNumberChooserItm_txtNumber);
    }

    public void showContactPhone(final ContactPhone contactPhone) {
        // A null phone leaves whatever type and number the row already shows.
        if (contactPhone != null) {
            txtType.setText(contactPhone.title);
            txtNumber.setText(contactPhone.phoneNumber);
        }
    }

}
