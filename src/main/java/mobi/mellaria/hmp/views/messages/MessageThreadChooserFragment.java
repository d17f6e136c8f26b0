/*
 * Shows the repository's contacts, narrowed by a case-insensitive name search, and opens a message
 * thread for a tapped contact. Each refresh runs a ContactsLoader. The spinner appears first. The
 * background step then reuses or rereads the cached list, updates the count label, filters by name
 * and builds a new adapter. The final step attaches that adapter. Resuming and a
 * ContactsClearEvent force a repository read, while search edits reuse the cache. Loader threads
 * and the UI thread share the cache, filter and adapter fields.
 */
package mobi.mellaria.hmp.views.messages;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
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
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.sync.contacts.events.ContactsClearEvent;
import mobi.mellaria.hmp.utils.Analytics;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.views.contacts.adapters.ContactHotelsListAdapter;
import mobi.mellaria.hmp.views.events.ShowFragmentEvent;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ItemClick;
import org.androidannotations.annotations.TextChange;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

@EFragment(R.layout.frg_message_thread_chooser)
public class MessageThreadChooserFragment extends BaseFragment {
    private static final String TAG = "[MessageThreadChooserFragment]";

    /**
     * Cached repository result. Null means the next loader run fetches it again; reloadContacts
     * sets it to null and starts a loader that fetches it in any case.
     */
    private List<Contact> contactsMellaria;

    @ViewById(R.id.messageThreadChooser_lstNetwork)
    protected ListView lstNetwork;

    @ViewById(R.id.messageThreadChooser_txtNetworkBtnCount)
    protected TextView txtNetworkBtnCount;

    @ViewById(R.id.messageThreadChooser_txtSearch)
    protected TextView txtSearch;

    @ViewById(R.id.messageThreadChooser_pgbLoader)
    protected ProgressBar pgbLoader;

    @ViewById(R.id.messageThreadChooser_ibtSearchClose)
    protected ImageButton ibtSearchClose;

    @ViewById(R.id.messageThreadChooser_ibtSearch)
    protected ImageButton ibtSearch;

    @ViewById(R.id.messageThreadChooser_edtSearch)
    protected EditText edtSearch;

    @ViewById(R.id.messageThreadChooser_laySearch)
    protected RelativeLayout laySearch;

    // services
    @Inject
    protected ContactRepository contactRepository;

    // filters
    private String filter = "";

    // Listadapter
    private ContactHotelsListAdapter lstNetworkAdapter;

    /**
     * Runs on every resume, so each return to the screen rereads the contacts. Any search text
     * still in effect is kept.
     */
    @Override
    public void onResume() {
        super.onResume();

        Analytics.view(getActivity().getApplicationContext(), "Contacts - Main");

        // reload contacts with new data to be clear
        reloadContacts();

        Logs.warn(TAG, "[onResume]");
    }

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");
    }

    @Click(R.id.messageThreadChooser_txtSearch)
    public void onClickBtnTxtSearch() {
        openCustomSearchView();
    }

    @Click(R.id.messageThreadChooser_ibtSearch)
    public void onClickIbtSearch() {
        openCustomSearchView();
    }

    @Click(R.id.messageThreadChooser_ibtSearchClose)
    public void onClickIbtSearchClose() {
        closeCustomSearchView();
    }

    @TextChange(R.id.messageThreadChooser_edtSearch)
    public void onTextChangeEdtSearch() {
        // Each edit filters the cached list again without querying the repository. Empty text
        // shows every contact.
        filter = edtSearch.getText().toString();
        refreshContacts();
    }

    @UiThread
    protected void openCustomSearchView() {
        ibtSearch.setVisibility(View.GONE);
        txtSearch.setVisibility(View.GONE);
        laySearch.setVisibility(View.VISIBLE);

        edtSearch.requestFocus();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        // If no input manager is available, the search box still opens, only without the keyboard.
        if (imm != null)
            imm.showSoftInput(edtSearch, 0);
    }

    @UiThread
    protected void closeCustomSearchView() {
        laySearch.setVisibility(View.GONE);
        ibtSearch.setVisibility(View.VISIBLE);
        txtSearch.setVisibility(View.VISIBLE);

        // Clearing the text also fires the text-change handler. That handler resets filter and
        // starts a loader of its own, in addition to the one started below.
        edtSearch.setText("");

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0);

        filter = "";
        refreshContacts();
    }

    private void reloadContacts() {
        contactsMellaria = null;
        ContactsLoader loader = new ContactsLoader();
        loader.reload = true;
        // The loader gets the current filter, so a reload keeps any active search.
        loader.execute(filter);
    }

    private void refreshContacts() {
        // The repository is read only when nothing is cached yet. Otherwise the cached list is
        // filtered.
        new ContactsLoader().execute(filter);
    }

    /**
     * The loader returns only a marker string. Its real output is written to the fragment's
     * fields: the cache, the adapter and the count label.
     */
    private class ContactsLoader extends AsyncTask<String, Void, String> {
        // A loader still running at the reset may store the list it read before it, so a
        // reload's loader queries it again.
        private boolean reload;

        @Override
        protected void onPreExecute() {
            contactsLoaderUIPreExecute();
        }

        @Override
        protected String doInBackground(String ... params) {
            Logs.debug(TAG, "[ContactsLoader][doInBackground]");
            String filter = params[0];

            // A null repository result leaves the cache null. The count and the adapter then keep
            // their old values, and the next loader queries again.
            if(reload || contactsMellaria == null) contactsMellaria = contactRepository.getAllMellaRia();

            List<Contact> contactsNetwork = contactsMellaria;
            // The label shows the unfiltered total. Because reloadNetworkTitle is an @UiThread
            // method, this call posts the update to the UI thread.
            if (contactsNetwork != null)
                reloadNetworkTitle(contactsNetwork.size());

            // For example, the filter "Ann" becomes "ann", and "Joanna Smith" matches because both
            // sides are lowercased before the containment check.
            boolean shouldFilter = !StringUtils.isNullOrEmpty(filter);

            if (shouldFilter)
                filter = filter.toLowerCase();

            if (shouldFilter && contactsNetwork != null) {
                List<Contact> contactsFiltered = new ArrayList<Contact>();

                for (Contact contact : contactsNetwork) {
                    boolean filterRestrainctOk = contact.fullName.toLowerCase().contains(filter);

                    if (filterRestrainctOk) {
                        contactsFiltered.add(contact);
                    }
                }

                contactsNetwork = contactsFiltered;
            }

            // controls
            if (contactsNetwork != null) {
                // Every run with a list replaces the shared adapter. The post step attaches
                // whatever adapter the field holds at the moment it runs.
                lstNetworkAdapter = new ContactHotelsListAdapter(context);
                lstNetworkAdapter.setContactList(contactsNetwork);
            }

            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
            // When this run produced no list, the post step reattaches the earlier adapter, or
            // null if no run has built one yet.
            contactsLoaderUIPostExecute();
        }

        @Override
        protected void onProgressUpdate(Void... values) {

        }
    }

    @UiThread
    public void closeNetworkList() {
        lstNetwork.setVisibility(View.GONE);
    }

    @UiThread
    public void contactsLoaderUIPostExecute() {
        pgbLoader.setVisibility(View.GONE);

        lstNetwork.setAdapter(lstNetworkAdapter);
    }

    @UiThread
    public void contactsLoaderUIPreExecute() {
        pgbLoader.setVisibility(View.VISIBLE);
    }

    @UiThread
    public void reloadNetworkTitle(int networkSize) {
        if(context != null) {
            String strSize = String.valueOf(networkSize);
            // Single digits get a leading zero, so 7 is shown as "07", while 12 and 150 stay as
            // they are.
            if (strSize.length() == 1) {
                strSize = "0" + strSize;
            }
            txtNetworkBtnCount.setText(strSize);
        }
    }

    /**
     * position indexes the adapter the list shows, which may be a filtered list; a newer loader's
     * adapter is not attached yet.
     */
    @ItemClick(R.id.messageThreadChooser_lstNetwork)
    public void showDetailsNetwork(int position) {
        Contact contact = (Contact) lstNetwork.getAdapter().getItem(position);
        Logs.debug(TAG, "[showDetailsNetwork] contactId: " + contact.id);

        // Posts a ShowFragmentEvent on the default bus for the thread screen, with the tapped
        // contact and an empty phone number.
        EventBus.getDefault().post(new ShowFragmentEvent(MessageThreadFragment_.builder().contact(contact).phoneNumber("").build()));
    }

    public void onEvent(ContactsClearEvent event) {
        Logs.debug(TAG, "[onContactsClearEvent]");
        // Drops the cache and rereads from the repository, keeping the current filter.
        reloadContacts();
    }
}
