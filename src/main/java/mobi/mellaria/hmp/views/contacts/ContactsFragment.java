/*
 * A contacts screen that splits stored contacts into a main list of contacts with no MellaRia user
 * and a collapsible network list filled by the repository's MellaRia query. Loading runs in
 * ContactsLoader: its background step reads both lists into cached fields, narrows the main list
 * by a case-insensitive name search or, with no search text, to the most-contacted entries, and
 * builds new adapters; the UI-thread post step attaches them. refreshContacts reuses the cached
 * lists, while reloadContacts clears them and forces a new query. Resume, search edits, clicks and
 * the onEvent handlers all lead to one of these two.
 */
package mobi.mellaria.hmp.views.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactMergeRepository;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.sync.contacts.events.ContactsClearEvent;
import mobi.mellaria.hmp.sync.contacts.events.ContactsReloadEvent;
import mobi.mellaria.hmp.sync.contacts.events.HmpContactDeleteEvent;
import mobi.mellaria.hmp.sync.contacts.events.HmpContactUpdateEvent;
import mobi.mellaria.hmp.utils.Analytics;
import mobi.mellaria.hmp.utils.ContactUtils;
import mobi.mellaria.hmp.utils.KeyboardUtils;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.views.MessagingActivity_;
import mobi.mellaria.hmp.views.contacts.adapters.ContactHotelsListAdapter;
import mobi.mellaria.hmp.views.contacts.adapters.ContactsListAdapter;
import mobi.mellaria.hmp.views.contacts.events.ContactsRefreshEvent;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.hotel.events.ContactsNetworkRefreshCount;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.LongClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_contacts)
 public class ContactsFragment extends BaseFragment {

    private static final String TAG = "[ContactsFragment]";

    @ViewById(R.id.contacts_lstContacts)
    protected ListView lstContacts;

    @ViewById(R.id.contacts_pgbLoader)
    protected ProgressBar pgbLoader;

    @ViewById(R.id.contacts_ibtSearch)
    protected ImageButton ibtSearch;

    @ViewById(R.id.contacts_ibtSearchClose)
    protected ImageButton ibtSearchClose;

    @ViewById(R.id.contacts_txtSearch)
    protected TextView txtSearch;

    @ViewById(R.id.contacts_laySearch)
    protected RelativeLayout laySearch;

    @ViewById(R.id.contacts_edtSearch)
    protected EditText edtSearch;

    @ViewById(R.id.contacts_imgNetworkBtnArrow)
    protected ImageView imgNetworkBtnArrow;

    @ViewById(R.id.contacts_lstNetwork)
    protected ListView lstNetwork;

    @ViewById(R.id.contacts_txtNetworkBtnCount)
    protected TextView txtNetworkBtnCount;

    @Inject
    protected ContactRepository contactRepository;

    @Inject
    protected ContactMergeRepository contactMergeRepository;

    /**
     * An empty filter does not mean "show all": the loader then shows the top-contacted list
     * instead, falling back to all contacts only when there is no top list.
     */
    private String filter = "";
    /**
     * Null means "not loaded". The loader queries the repository only while these are null, or
     * when reloadContacts() resets them and starts it.
     */
    private List<Contact> contactsNoMellaria;
    private List<Contact> contactsMellaria;
    /**
     * Both adapters are created in doInBackground and only attached in
     * contactsLoaderUIPostExecute; each loader run replaces them, and they stay null until a run
     * finds a loaded list.
     */
    private ContactsListAdapter lstContactsAdapter;
    private ContactHotelsListAdapter lstNetworkAdapter;

    @AfterViews
    public void bind() {

        Logs.debug(TAG, "[bind]");

        // The network list starts collapsed; btnNetwork and closeNetworkList toggle it together
        // with the arrow icon.
        lstNetwork.setVisibility(View.GONE);
        lstContacts.setOnScrollListener(scrollListener);

    }

    @Override
    public void onResume() {

        super.onResume();

        Logs.debug(TAG, "[onResume]");

        Analytics.view(getActivity().getApplicationContext(), "Contacts - Main");
        // Every resume starts a loader, but with the cached lists kept, only the filtering and
        // adapters are redone.
        this.refreshContacts();

    }

    private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {

        @Override
		public void onScrollStateChanged(AbsListView absListView, int i) {
            // Any change of scroll state hides the keyboard, so scrolling the contacts dismisses
            // it while searching.
            KeyboardUtils.hide(getActivity());
        }

        @Override
		public void onScroll(AbsListView absListView, int i, int i1, int i2) {

        }

    };

    /**
     * Events
     */

    @Click(R.id.contacts_txtSearch)
    public void onClickBtnTxtSearch() {
        openCustomSearchView();
    }

    @Click(R.id.contacts_ibtSearch)
    public void onClickIbtSearch() {
        openCustomSearchView();
    }

    @Click(R.id.contacts_ibtSearchClose)
    public void onClickIbtSearchClose() {
        closeCustomSearchView();
    }

    @TextChange(R.id.contacts_edtSearch)
    public void onTextChangeEdtSearch() {
        // Each text change starts a new loader with the current text, so typing "ann" launches
        // three loaders, each filtering the cached list.
        filter = edtSearch.getText().toString();
        refreshContacts();
    }

    @UiThread
    protected void openCustomSearchView() {
        ibtSearch.setVisibility(View.GONE);
        txtSearch.setVisibility(View.GONE);
        laySearch.setVisibility(View.VISIBLE);

        // network hotel
        if (lstNetwork.getVisibility() == View.VISIBLE) {
            // Opening search collapses an open network list and resets its arrow.
            closeNetworkList();
        }

        // show keyboard
        edtSearch.requestFocus();

        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(edtSearch, 0);
        }
    }

    @UiThread
    protected void closeCustomSearchView() {
        laySearch.setVisibility(View.GONE);
        ibtSearch.setVisibility(View.VISIBLE);
        txtSearch.setVisibility(View.VISIBLE);
        edtSearch.setText("");

        // hide keyboard
        InputMethodManager imm = (InputMethodManager) this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);
        }

        // Clearing the filter sends the list back to the top-contacted view on the next load.
        filter = "";
        refreshContacts();
    }

    @Click(R.id.contacts_layBtnNetwork)
    public void btnNetwork() {

        // Only GONE counts as closed; VISIBLE or INVISIBLE both lead to closing.
        if (lstNetwork.getVisibility() == View.GONE) {
            lstNetwork.setVisibility(View.VISIBLE);
            imgNetworkBtnArrow.setImageResource(R.drawable.contact_arrow_up);
        } else {
            closeNetworkList();
        }
    }

    @LongClick(R.id.contacts_layBtnContacts)
    public void btnContactsLong() {
        // The long press empties the stored invitation-sent ids and clears the don't-show-dialog
        // flag, then refreshes so the list is rebuilt with these reset values.
        SharedPrefs.editString(context, "contacts_hmp_invitation_sent_ids", "");
        SharedPrefs.editBoolean(context, "contacts_hmp_invitation_dont_show_dialog", false);
        this.refreshContacts();
    }

    private void reloadContacts() {
        // The caches are nulled before the loader starts so any later refresh also sees them as
        // not loaded.
        contactsNoMellaria = null;
        contactsMellaria = null;
        ContactsLoader loader = new ContactsLoader();
        // The reload flag makes this loader query both lists even if another loader has refilled
        // the cache since the reset.
        loader.reload = true;
        loader.execute(filter);
    }

    private void refreshContacts() {
        // Without the reload flag only lists that are still null are queried.
        new ContactsLoader().execute(filter);
    }

    @UiThread
    public void closeNetworkList() {
        lstNetwork.setVisibility(View.GONE);
        imgNetworkBtnArrow.setImageResource(R.drawable.contact_arrow_down);
    }

    @ItemClick(R.id.contacts_lstNetwork)
    public void showDetailsNetwork(final int position) {

        //click on list network

        Contact contact = (Contact) lstNetwork.getAdapter().getItem(position);
        Logs.debug(TAG, "[showDetailsNetwork] contactId: " + contact.id);

        Intent intent = new Intent(context, MessagingActivity_.class);
        intent.putExtra("extra_contact_id", contact.id);

        EventBus.getDefault().post(new ReplaceActivityEvent(intent));

    }

    @UiThread
    public void reloadNetworkTitle(int networkSize) {

        // Nothing is shown when context is null.
        if (context != null) {
            String strSize = String.valueOf(networkSize);
            // Counts are padded to two digits: 7 becomes "07", 0 becomes "00", while 12 or 123
            // stay as they are.
            if (strSize.length() == 1) strSize = "0" + strSize;
            txtNetworkBtnCount.setText(strSize);
        }
    }

    /**
     * Clear, Reload, delete and update events all drop the cache and requery; only
     * ContactsRefreshEvent reuses it.
     */
    public void onEvent(ContactsClearEvent event) {
        Logs.debug(TAG, "[onContactsClearEvent]");
        this.reloadContacts();
    }

    public void onEvent(ContactsReloadEvent event) {
        Logs.debug(TAG, "[ContactsReloadEvent]");
        this.reloadContacts();
    }

    public void onEvent(ContactsRefreshEvent event) {
        Logs.debug(TAG, "[ContactsRefreshEvent]");
        this.refreshContacts();
    }

    public void onEvent(HmpContactDeleteEvent event) {
        Logs.debug(TAG, "[HmpContactDeleteEvent]");
        this.reloadContacts();
    }

    public void onEvent(HmpContactUpdateEvent event) {
        Logs.debug(TAG, "[HmpContactUpdateEvent]");
        this.reloadContacts();
    }// END EVENTS

    @UiThread
    public void contactsLoaderUIPreExecute() {
        pgbLoader.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void contactsLoaderUIPostExecute() {
        // Both adapters are set every time, even when this run did not replace them, so the lists
        // show the latest adapters built.
        pgbLoader.setVisibility(View.GONE);
        lstNetwork.setAdapter(lstNetworkAdapter);
        lstContacts.setAdapter(lstContactsAdapter);
    }

    private class ContactsLoader extends AsyncTask<String, Void, String> {

        // A loader still running at the reset may store the lists it read before it, so a
        // reload's loader queries them again.
        private boolean reload;

        @Override
        protected void onPreExecute() {
            // onPreExecute already runs on the UI thread; the @UiThread method shows the spinner
            // until the post step hides it.
            contactsLoaderUIPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            Logs.debug(TAG, "[ContactsLoader][doInBackground]");

            // The filter is taken from the execute argument, so it is the search text at launch
            // time; later edits start their own loaders.
            String filter = params[0];

            // contacts without mellaria
            if (reload || contactsNoMellaria == null) {
                // The query runs on the background thread and stores its result in the fragment's
                // shared cache field.
                contactsNoMellaria = contactRepository.getAllExceptMellaRiaNoDetails();
            }

            // contacts with mellaria
            if (reload || contactsMellaria == null) {
                contactsMellaria = contactRepository.getAllMellaRiaNoDetails();
            }

            List<Contact> contacts = contactsNoMellaria;
            if (contacts != null) {

                Logs.debug(TAG, "[ContactsLoader][doInBackground][A] contacts count: " + contacts.size());

                // A null or empty filter selects the top-contacted branch below.
                boolean shouldFilter = !StringUtils.isNullOrEmpty(filter);

                if (shouldFilter) {

                    // filtered
                    filter = filter.toLowerCase();
                    List<Contact> contactsFiltered = new ArrayList<Contact>();

                    for (Contact contactTmp : contacts) {

                        boolean filterRestrainctOk = contactTmp.fullName.toLowerCase().contains(filter);

                        if (filterRestrainctOk) {
                            contactsFiltered.add(contactTmp);
                        }
                    }

                    contacts = contactsFiltered;
                    Logs.debug(TAG, "[ContactsLoader][doInBackground][B] contacts filtered count: " + contacts.size());

                } else {

                    //top contacts with most commnication
                    List<Contact> contactsFiltered = new ArrayList<Contact>();
                    // Returns up to 10 contact ids. Ids with no stored contact, or with a
                    // mellaria user, are skipped, so the list may end up shorter or empty.
                    List<String> topContactsOrdered = ContactUtils.getTopCommunicatedContacts(ContactsFragment.this.context, 10);

                    // When there are no top ids, contacts keeps the full unfiltered list from the
                    // cache.
                    if (topContactsOrdered.size() > 0) {

                        for (String contactId : topContactsOrdered) {
                            Contact contactTmp = contactRepository.get(contactId);
                            // The top list's order is kept; ids that resolve to no contact or to
                            // one with a MellaRia user id are dropped.
                            if (contactTmp != null && contactTmp.mellariaUserId == null) {
                                contactsFiltered.add(contactTmp);
                            }
                        }

                        contacts = contactsFiltered;
                        Logs.debug(TAG, "[ContactsLoader][doInBackground][B] contacts top count: " + contacts.size());

                    } else {
                        Logs.debug(TAG, "[ContactsLoader][doInBackground][B] contacts count (no top yet): " + contacts.size());
                    }
                }

                lstContactsAdapter = new ContactsListAdapter(ContactsFragment.this.context);
                lstContactsAdapter.setContactsList(contacts);
            }

            List<Contact> contactsNetwork = contactsMellaria;
            if (contactsNetwork != null) {

                Logs.debug(TAG, "[ContactsLoader][doInBackground][A] network contacts count: " + contactsNetwork.size());
                // reloadNetworkTitle is @UiThread, so this background call posts the label update
                // to the UI thread.
                reloadNetworkTitle(contactsNetwork.size());

                lstNetworkAdapter = new ContactHotelsListAdapter(ContactsFragment.this.context);
                lstNetworkAdapter.setContactList(contactsNetwork);

                // The network size is also posted on the EventBus as ContactsNetworkRefreshCount
                // for other listeners.
                EventBus.getDefault().post(new ContactsNetworkRefreshCount(contactsNetwork.size()));

            }

            // The result string is not used by onPostExecute.
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            contactsLoaderUIPostExecute();
        }


        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }
}
