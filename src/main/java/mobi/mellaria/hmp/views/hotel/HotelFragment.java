/*
 * On bind, the stored stars and badges, a zero network count and the new-notification marker are
 * shown. On each resume the top 5 is recalculated on a background task. A ContactsTop5RefreshEvent
 * starts HotelLoader, which reads the stored top-5 ids and all network members off the UI thread.
 * It then redraws the top-5 rows, sets the network count and replaces networkContacts. The
 * let-them-know dialog receives networkContacts and can also read it through this fragment as its
 * callback, so it sees whatever the latest load produced. Every view update is a @UiThread method,
 * so event handlers can call them from any thread.
 */
package mobi.mellaria.hmp.views.hotel;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.injects.base.BaseFragment;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepository;
import mobi.mellaria.hmp.sync.contacts.events.Top5RecalculateEvent;
import mobi.mellaria.hmp.sync.user.events.UserHmpNetworkUpdateEvent;
import mobi.mellaria.hmp.utils.Analytics;
import mobi.mellaria.hmp.utils.ContactUtils;
import mobi.mellaria.hmp.utils.Dialogs;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.utils.StringUtils;
import mobi.mellaria.hmp.utils.TopbarNotificationsUtils;
import mobi.mellaria.hmp.views.GuestHotelActivity_;
import mobi.mellaria.hmp.views.contacts.ContactHotelListItem;
import mobi.mellaria.hmp.views.dialogs.callbacks.DialogLetThemKnowChooserCallback;
import mobi.mellaria.hmp.views.events.ReplaceActivityEvent;
import mobi.mellaria.hmp.views.events.ShowContactsPanelEvent;
import mobi.mellaria.hmp.views.events.ShowMessagesPanelEvent;
import mobi.mellaria.hmp.views.hotel.events.ContactsNetworkRefreshCount;
import mobi.mellaria.hmp.views.hotel.events.ContactsTop5RefreshEvent;
import mobi.mellaria.hmp.views.hotel.events.TopbarRefreshNotifications;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

/**
 * Centre of the main screen: the user's stars and badges, the network count, the top-5 friends,
 * the top-bar notification, and the entries to the side panels, "let them know" and guest mode.
 */
@EFragment(R.layout.frg_hotel)
public class HotelFragment extends BaseFragment implements DialogLetThemKnowChooserCallback {

    private static final String TAG = "[HotelFragment]";

    @ViewById(R.id.hotel_imgNotificationNew)
    protected ImageView imgNotificationNew;

    @ViewById(R.id.hotel_txtStars)
    protected TextView txtStars;

    @ViewById(R.id.hotel_txtBadges)
    protected TextView txtBadges;

    @ViewById(R.id.hotel_txtNetworkCount)
    protected TextView txtNetworkCount;

    @ViewById(R.id.hotel_layTop5)
    protected LinearLayout layTop5;

    @Inject
    protected ContactRepository contactRepository;

    /**
     * Network members with their phones, for the let-them-know chooser. Empty until loaded.
     */
    private List<Contact> networkContacts = new ArrayList<>();

    @AfterViews
    public void bind() {
        Logs.debug(TAG, "[bind]");

        // The last stored values fill the screen until a UserHmpNetworkUpdateEvent brings new
        // ones.
        showStars(SharedPrefs.getInt(context, "user_hmp_network_stars"), SharedPrefs.getInt(context, "user_hmp_network_badges"));
        // The count starts at 0 and is set once HotelLoader or a ContactsNetworkRefreshCount event
        // supplies it.
        showNetworkCount(0);
        refreshNotification();
    }

    @Override
    public void onResume() {
        super.onResume();
        Logs.debug(TAG, "[onResume]");

        Analytics.view(getActivity().getApplicationContext(), Analytics.VIEW_MAIN);
        // Events are only heard while the screen is started, so the top 5 is worked out again
        // here; that posts ContactsTop5RefreshEvent, which reloads the screen.
        new Top5Recalculator().execute();
    }

    @Click(R.id.hotel_ibtContacts)
    public void btnContacts() {
        EventBus.getDefault().post(new ShowContactsPanelEvent());
    }

    @Click(R.id.hotel_ibtMessages)
    public void btnMessages() {
        EventBus.getDefault().post(new ShowMessagesPanelEvent());
    }

    /**
     * The stored notification, or the empty dialog when there is none. Either dialog marks it seen.
     */
    @Click(R.id.hotel_ibtNotifications)
    public void btnNotifications() {
        String title = TopbarNotificationsUtils.getNotificationTitle(context);
        String message = TopbarNotificationsUtils.getNotificationMessage(context);
        // The empty dialog is shown only when both are empty; a title without a message, or the
        // reverse, still opens the full dialog.
        if (StringUtils.isNullOrEmpty(title) && StringUtils.isNullOrEmpty(message)) {
            Dialogs.showTopbarNotificationEmptyDialog(context, null, null);
        } else {
            Dialogs.showTopbarNotificationDialog(context, null, null, title, message, TopbarNotificationsUtils.getNotificationContactId(context));
        }
    }

    @Click(R.id.hotel_btnLetThemKnow)
    public void btnLetThemKnow() {
        // This fragment is passed as the callback, so the dialog can also read networkContacts
        // through getNetworkContactList.
        Dialogs.showLetThemKnowDialog(context, networkContacts, getFragmentManager(), this);
    }

    @Click(R.id.hotel_btnGuest)
    public void btnGuest() {
        // Guest mode replaces the current activity rather than stacking on top of it.
        EventBus.getDefault().post(new ReplaceActivityEvent(new Intent(context, GuestHotelActivity_.class)));
    }

    @Override
    public List<Contact> getNetworkContactList() {
        // Returns the live field, meaning the member list from whichever load finished last, or
        // the empty list before any load.
        return networkContacts;
    }

    /**
     * Stars are stored as half stars, as the top-bar share reads them.
     */
    @UiThread
    public void showStars(int stars, int badges) {
        // A stored 7 is shown as "3.5" and an 8 as "4.0", since String.valueOf of a float always
        // keeps one decimal here.
        txtStars.setText(context.getString(R.string.hotel_stars, String.valueOf(stars / 2f)));
        txtBadges.setText(context.getString(R.string.hotel_badges, badges));
    }

    @UiThread
    public void showNetworkCount(int count) {
        txtNetworkCount.setText(context.getString(R.string.hotel_network_count, count));
    }

    @UiThread
    public void refreshNotification() {
        imgNotificationNew.setVisibility(TopbarNotificationsUtils.isNotificationNew(context) ? View.VISIBLE : View.GONE);
    }

    @UiThread
    public void showTop5(List<Contact> top5) {
        // Existing rows are removed first, so each load replaces the rows instead of appending to
        // them. A new row is built for each contact, with no reuse.
        layTop5.removeAllViews();
        for (Contact contact : top5) {
            ContactHotelListItem item = new ContactHotelListItem(context);
            item.showContact(contact);
            layTop5.addView(item);
        }
    }

    public void onEvent(UserHmpNetworkUpdateEvent event) {
        Logs.debug(TAG, "[UserHmpNetworkUpdateEvent]");
        // showStars is a @UiThread method, so this event may be delivered on any thread.
        showStars(event.getStars(), event.getBadges());
    }

    public void onEvent(ContactsNetworkRefreshCount event) {
        Logs.debug(TAG, "[ContactsNetworkRefreshCount] " + event.contactCount);
        showNetworkCount(event.contactCount);
    }

    public void onEvent(TopbarRefreshNotifications event) {
        Logs.debug(TAG, "[TopbarRefreshNotifications]");
        refreshNotification();
    }

    /**
     * Posted by the contacts sync on its own thread, where the counting runs.
     */
    public void onEvent(Top5RecalculateEvent event) {
        Logs.debug(TAG, "[Top5RecalculateEvent]");
        // The recalculation runs synchronously inside this handler, on the posting thread. It is
        // the same work that onResume hands to Top5Recalculator.
        ContactUtils.recalculateTop5CommunicatedNetworkContacts(context);
    }

    public void onEvent(ContactsTop5RefreshEvent event) {
        Logs.debug(TAG, "[ContactsTop5RefreshEvent]");
        new HotelLoader().execute();
    }

    /**
     * Runs the recalculation off the UI thread and returns nothing; its result is not read here.
     */
    private class Top5Recalculator extends AsyncTask<Void, Void, Void> {
        @Override
        protected Void doInBackground(Void... params) {
            ContactUtils.recalculateTop5CommunicatedNetworkContacts(context);
            return null;
        }
    }

    /**
     * Reads the top 5 that ContactUtils stored and the network members.
     */
    private class HotelLoader extends AsyncTask<Void, Void, List<Contact>> {
        /**
         * Set in doInBackground and read in onPostExecute, which AsyncTask runs after the
         * background work is done. Null if the repository returns null.
         */
        private List<Contact> network;

        @Override
        protected List<Contact> doInBackground(Void... params) {
            List<Contact> top5 = new ArrayList<>();
            // The ids are stored one-based under hmp_contacts_top5_friend_1 through _count, so a
            // count of 3 reads keys _1, _2 and _3.
            int count = SharedPrefs.getInt(context, "hmp_contacts_top5_friend_count");
            for (int i = 1; i <= count; i++) {
                String contactId = SharedPrefs.getString(context, "hmp_contacts_top5_friend_" + i);
                // A missing or empty id, or one the repository no longer finds, is skipped, so the
                // result can be shorter than count.
                Contact contact = StringUtils.isNullOrEmpty(contactId) ? null : contactRepository.get(contactId);
                if (contact != null) {
                    top5.add(contact);
                }
            }
            network = contactRepository.getAllMellaRia();
            return top5;
        }

        @Override
        protected void onPostExecute(List<Contact> top5) {
            // When the network could not be read, the previous count and networkContacts are left
            // as they were.
            if (network != null) {
                networkContacts = network;
                showNetworkCount(network.size());
            }
            // The rows are always redrawn, even with an empty result, which clears the previous
            // rows.
            showTop5(top5);
        }
    }
}
