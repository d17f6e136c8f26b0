/*
 * Checks the main screen for a registered user built by MainScreen. The hotel centre and both
 * side-panel fragments are present after opening. Contacts and messages panels open from the hotel
 * buttons and from EventBus events, and back closes an open panel before it closes the activity.
 * The messages extra opens its panel on launch. The fixed screen qualifier and native graphics
 * give the window a real size, so the saved screenshots have content.
 */
package mobi.mellaria.hmp.views;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.FragmentManager;
import android.content.Intent;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import de.greenrobot.event.EventBus;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.views.contacts.ContactsFragment_;
import mobi.mellaria.hmp.views.events.ShowContactsPanelEvent;
import mobi.mellaria.hmp.views.events.ShowMessagesPanelEvent;
import mobi.mellaria.hmp.views.hotel.HotelFragment_;
import mobi.mellaria.hmp.views.messages.MessagesFragment_;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** The main screen, its hotel centre and its two side panels. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MainActivityTest {

    @Rule
    public AppRule app = new AppRule();

    @Test
    public void panelsOpenByToggleAndEventAndBackClosesThemFirst() throws Exception {
        // MainScreen builds the account on the test server and sets the registration flags, so the
        // main screen opens without sign-up.
        MainScreen main = new MainScreen(app);
        main.user();
        MainActivity_ activity = main.open();
        FragmentManager fragments = activity.getFragmentManager();
        assertTrue(fragments.findFragmentById(R.id.actMain_fragmentContainer) instanceof HotelFragment_);
        assertTrue(fragments.findFragmentById(R.id.sldContacts_fragmentContainer) instanceof ContactsFragment_);
        assertTrue(fragments.findFragmentById(R.id.sldMessages_fragmentContainer) instanceof MessagesFragment_);
        // The SlidingMenu holds contacts as its primary menu and messages as its secondary one.
        SlidingMenu panels = activity.slidingMenu;
        // Saved as target/screens/main.png.
        MainScreen.save(activity, "main");

        activity.findViewById(R.id.hotel_ibtContacts).performClick();
        assertTrue(panels.isMenuShowing());
        MainScreen.save(activity, "main-contacts");
        // Back with a panel open only closes the panel.
        activity.onBackPressed();
        assertFalse(panels.isMenuShowing());

        activity.findViewById(R.id.hotel_ibtMessages).performClick();
        assertTrue(panels.isSecondaryMenuShowing());
        MainScreen.save(activity, "main-messages");
        activity.onBackPressed();
        assertFalse(panels.isSecondaryMenuShowing());
        // Two panels opened and closed by back, and the activity is still running.
        assertFalse(activity.isFinishing());

        EventBus.getDefault().post(new ShowContactsPanelEvent());
        assertTrue(panels.isMenuShowing());
        EventBus.getDefault().post(new ShowMessagesPanelEvent());
        // Posting the messages event switches from the contacts panel to the messages panel,
        // leaving one panel open.
        assertTrue(panels.isSecondaryMenuShowing() && !panels.isMenuShowing());
        // The first back closes the messages panel and the second finishes the activity.
        activity.onBackPressed();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        // The extra's value is the string "true".
        Intent showMessages = new Intent(app.context, MainActivity_.class).putExtra(MainActivity.EXTRA_SHOW_MESSAGES, "true");
        // main.launch pauses and stops the finished activity first, then the new one must open
        // with the messages panel showing.
        assertTrue(((MainActivity_) main.launch(showMessages)).slidingMenu.isSecondaryMenuShowing());
    }
}
