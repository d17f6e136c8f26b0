/*
 * Adapter subclass that keeps a second reference to the context and builds a new instance on each
 * getInstance_ call; init_ is empty.
 */
package mobi.mellaria.hmp.views.contacts.adapters;

import android.content.Context;

public final class ContactsListAdapter_
    extends ContactsListAdapter
{

    private Context context_;

    private ContactsListAdapter_(Context context) {
        super(context);
        context_ = context;
        init_();
    }

    public static ContactsListAdapter_ getInstance_(Context context) {
        return new ContactsListAdapter_(context);
    }

    private void init_() {
    }

    /**
     * Only context_ changes; the parent's context field keeps its original value.
     */
    public void rebind(Context context) {
        context_ = context;
        init_();
    }

}
