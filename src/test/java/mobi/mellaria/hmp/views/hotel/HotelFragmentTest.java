/*
 * Drives the hotel screen of the main activity under Robolectric against the test server that
 * AppRule provides. Each test starts from the same setup: BOB and EVE are members, the user is
 * registered, and three contacts exist, of which CARL is not a member until carlJoins registers
 * his number and syncs contacts. The first test reads the top friends, stars, badges, network
 * count and new-notification marker, and checks how they change when CARL joins. The second sends
 * let-them-know messages through the reasons dialog, the chooser (driven by letKnow) and the SMS
 * service, then follows the share offer. The third walks the top-bar notification dialogs, empty
 * and with news.
 */
package mobi.mellaria.hmp.views.hotel;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.provider.Telephony;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.services.SmsSendLetThemKnowService;
import mobi.mellaria.hmp.views.GuestHotelActivity_;
import mobi.mellaria.hmp.views.MainActivity_;
import mobi.mellaria.hmp.views.MainScreen;
import mobi.mellaria.hmp.views.MessagingActivity_;
import mobi.mellaria.hmp.views.TutorialActivity_;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The hotel centre, let them know, and the top-bar notification dialogs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HotelFragmentTest {

    private static final String BOB = "bob@example.org", EVE = "eve@example.org", CARL = "carl@example.org";

    @Rule
    public AppRule app = new AppRule();

    private MainScreen main;

    @Before
    public void setUp() throws Exception {
        main = new MainScreen(app);
        main.member(BOB, "+33611111111");
        main.member(EVE, "+33633333333");
        main.user();
        main.contact("Bob Martin", "+33 6 11 11 11 11");
        main.contact("Eve Adams", "+33 6 33 33 33 33");
        main.contact("Carl Jones", "+33 6 55 55 55 55");
        // All timestamps are offsets from one clock reading, so EVE's SMS (2 s ago), EVE's call (1
        // s ago) and BOB's call (now) keep a fixed order.
        long now = System.currentTimeMillis();
        main.sms("+33633333333", "See you", Telephony.Sms.MESSAGE_TYPE_INBOX, true, now - 2000);
        main.call("+33633333333", now - 1000);
        main.call("+33611111111", now);
        main.backupAndSync(2);
    }

    /**
     * Reads the shown name of each top-friends row in layout order; the list's size is the number
     * of friends displayed, which the tests use to see a third friend appear.
     */
    private static List<String> top5(Activity activity) {
        List<String> names = new ArrayList<>();
        LinearLayout top5 = activity.findViewById(R.id.hotel_layTop5);
        for (int i = 0; i < top5.getChildCount(); i++) {
            names.add(((TextView) top5.getChildAt(i).findViewById(R.id.itmContactHotel_txtName)).getText().toString());
        }
        return names;
    }

    /** Carl's number becomes a member's: the next contacts sync brings the news. */
    private void carlJoins() {
        // The number is registered without spaces while the contact holds it with spaces, so the
        // expected change relies on the app matching the two forms.
        main.member(CARL, "+33655555555");
        main.syncContacts();
    }

    @Test
    public void showsTopFriendsStarsNetworkAndNotificationWithTheirEntries() throws Exception {
        // In both tests the shown star value is half the server count: 7 here gives "3.5 stars",
        // and 9 in the last test gives "4.5 stars".
        app.server.user(MainScreen.ME).stars = 7;
        app.server.user(MainScreen.ME).badges = 2;
        MainActivity_ activity = main.open();
        // The expected order puts EVE, with an SMS and a call, ahead of BOB, who has only the more
        // recent call; CARL is absent because he is not yet a member.
        assertEquals(asList("Eve Adams", "Bob Martin"), top5(activity));
        // Only BOB and EVE count, since CARL's contact matches no member yet.
        assertEquals("2 friends in your network", MainScreen.text(activity, R.id.hotel_txtNetworkCount));

        main.syncNetwork();
        // Stars arrive only through the network sync, which completes asynchronously, so the text
        // is polled rather than read once.
        app.await(() -> MainScreen.text(activity, R.id.hotel_txtStars).equals("3.5 stars"));
        assertEquals("2 badges", MainScreen.text(activity, R.id.hotel_txtBadges));

        View newNotification = activity.findViewById(R.id.hotel_imgNotificationNew);
        // The marker is hidden while there is no unseen notification.
        assertEquals(View.GONE, newNotification.getVisibility());
        carlJoins();
        // The marker and the third top-friend row may update at different moments, so both are
        // awaited together before the count is checked.
        app.await(() -> newNotification.getVisibility() == View.VISIBLE && top5(activity).size() == 3);
        assertEquals("3 friends in your network", MainScreen.text(activity, R.id.hotel_txtNetworkCount));
        MainScreen.save(activity, "hotel");

        activity.findViewById(R.id.hotel_btnLetThemKnow).performClick();
        Dialog letThemKnow = ShadowDialog.getLatestDialog();
        // The reasons dialog is recognised by one of its buttons, which also proves the latest
        // dialog is the one this click opened.
        assertTrue(letThemKnow.isShowing() && letThemKnow.findViewById(R.id.dlgLetThemKnow_btnShareBattery) != null);
        // Dismissed so that the dialog is not left showing when the guest button is tested.
        letThemKnow.dismiss();

        activity.findViewById(R.id.hotel_btnGuest).performClick();
        assertEquals(GuestHotelActivity_.class.getName(), app.nextStarted().getComponent().getClassName());
    }

    /** Ticks the named friend in the chooser the reason opened, sends, and runs the service it started. */
    private void letKnow(Activity activity, String friend) throws Exception {
        // Idling runs the pending work, so the chooser fragment opened by the reason button is
        // present before it is looked up by tag.
        main.idle();
        DialogFragment chooser = (DialogFragment) activity.getFragmentManager().findFragmentByTag("letThemKnowChooserDialog");
        ListView friends = chooser.getDialog().findViewById(R.id.dlgLetThemKnowChooser_lstContacts);
        List<String> names = MainScreen.texts(friends, R.id.dlgLetThemKnowChooserItm_txtName);
        // Compared as sets because the chooser's row order is not what is checked here, only that
        // the two members appear and CARL does not.
        assertEquals(new HashSet<>(asList("Bob Martin", "Eve Adams")), new HashSet<>(names));
        // The row is found by its name, so the tap does not depend on the row order.
        MainScreen.click(friends, names.indexOf(friend));
        MainScreen.save(chooser.getDialog().getWindow().getDecorView(), "let-them-know-chooser");
        chooser.getDialog().findViewById(R.id.dlgLetThemKnowChooser_btnSend).performClick();
        main.idle();
        // Runs the service that the send button started; the null check that follows shows that no
        // second start of that service is waiting.
        main.run(main.started(SmsSendLetThemKnowService.class));
        assertNull(main.started(SmsSendLetThemKnowService.class));
    }

    @Test
    public void letThemKnowTellsTheChosenFriendsThroughTheServerThenOffersTheTwitterShare() throws Exception {
        // With Twitter installed, the share dialog offers the Twitter button used below.
        main.installTwitter();
        MainActivity_ activity = main.open();

        activity.findViewById(R.id.hotel_btnLetThemKnow).performClick();
        MainScreen.save(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "let-them-know-reasons");
        ShadowDialog.getLatestDialog().findViewById(R.id.dlgLetThemKnow_btnShareBattery).performClick();
        letKnow(activity, "Bob Martin");
        String battery = "My battery is dead. I'll call you back once it's charged.";
        // Delivery is awaited on the test server; EVE, who was not ticked, must have received
        // nothing.
        app.await(() -> main.received(BOB).contains(battery));
        assertTrue(main.received(EVE).isEmpty());

        // The share chooser is found by its tag once the send has completed.
        DialogFragment share = (DialogFragment) activity.getFragmentManager().findFragmentByTag("showShareChooserDialog");
        MainScreen.save(share.getDialog().getWindow().getDecorView(), "let-them-know-share");
        share.getDialog().findViewById(R.id.dlgShareChooser_btnTwitter).performClick();
        Intent tweet = app.nextStarted();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        // The send intent is aimed at the Twitter app's package, not at a general share chooser.
        assertEquals("com.twitter.android", tweet.getPackage());
        assertEquals("My battery died, and my friends still got my news through HMP. http://localhost:18089/hotel/",
                tweet.getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.hotel_btnLetThemKnow).performClick();
        Dialog reasons = ShadowDialog.getLatestDialog();
        // The custom-reason field of a freshly opened reasons dialog is used for the second
        // message.
        EditText custom = reasons.findViewById(R.id.dlgLetThemKnow_edtShareCustom);
        custom.performClick();
        custom.setText("Back");
        // Cancel keeps the draft; the next tap brings it back, and later taps keep the edits.
        reasons.findViewById(R.id.dlgLetThemKnow_btnShareCustomCancel).performClick();
        custom.performClick();
        assertEquals("Back", custom.getText().toString());
        custom.setText("Back at six");
        // This extra tap after editing is what checks that a later tap does not bring back the
        // older draft.
        custom.performClick();
        reasons.findViewById(R.id.dlgLetThemKnow_btnShareCustom).performClick();
        // This time the text must reach EVE, showing the chooser starts afresh for each send.
        letKnow(activity, "Eve Adams");
        app.await(() -> main.received(EVE).contains("Back at six"));
    }

    @Test
    public void topBarDialogsLeadToContactsTutorialShareAndHello() throws Exception {
        main.installTwitter();
        // Nine stars on the server are expected to show as 4.5 in the tweet text checked below.
        app.server.user(MainScreen.ME).stars = 9;
        main.syncNetwork();
        MainActivity_ activity = main.open();

        // Before CARL joins there is no news, so the notifications button opens the empty-state
        // dialog.
        activity.findViewById(R.id.hotel_ibtNotifications).performClick();
        Dialog empty = ShadowDialog.getLatestDialog();
        MainScreen.save(empty.getWindow().getDecorView(), "notifications-empty");
        empty.findViewById(R.id.dlgTopbarNotificationsEmpty_btnAdd).performClick();
        // The add button leads to the side menu, checked through the panels helper.
        assertTrue(MainScreen.panels(activity).isMenuShowing());
        activity.findViewById(R.id.hotel_ibtNotifications).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dlgTopbarNotificationsEmpty_btnTutorial).performClick();
        // follow returns the next activity started, which must be the tutorial.
        assertTrue(main.follow() instanceof TutorialActivity_);

        carlJoins();
        // The activity is opened again after the sync, so the notifications dialog reflects CARL
        // joining.
        activity = main.open();
        activity.findViewById(R.id.hotel_ibtNotifications).performClick();
        Dialog news = ShadowDialog.getLatestDialog();
        // The news dialog's title is the name of the contact who became a member.
        assertEquals("Carl Jones", ((TextView) news.findViewById(R.id.dlgTopbarNotifications_txtNotifTitle)).getText().toString());
        View newNotification = activity.findViewById(R.id.hotel_imgNotificationNew);
        // Opening the news dialog clears the new-notification marker; this happens asynchronously,
        // hence the wait.
        app.await(() -> newNotification.getVisibility() == View.GONE);
        MainScreen.save(news.getWindow().getDecorView(), "notifications-news");
        news.findViewById(R.id.dlgTopbarNotifications_layBtnTwitter).performClick();
        assertEquals("I have 4.5 stars in my HMP network!", app.nextStarted().getStringExtra(Intent.EXTRA_TEXT));

        activity.findViewById(R.id.hotel_ibtNotifications).performClick();
        // The hello button opens a messaging thread with the new member, checked by the contact
        // name it shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.dlgTopbarNotifications_btnHello).performClick();
        Activity thread = main.follow();
        assertTrue(thread instanceof MessagingActivity_);
        assertEquals("Carl Jones", MainScreen.text(thread, R.id.messageThread_txtContactName));
    }
}
