/*
 * Checks, under Robolectric, that the number chooser dialog opened for a stored contact id lists
 * that contact's phone numbers in the order they were stored. It also checks that tapping a row
 * passes the contact id and the tapped number to the fragment set as the dialog's target. The test
 * saves a contact with two phones through the database repository and attaches a Caller fragment
 * to a bare activity. It then shows the chooser with Caller as target and runs the pending
 * transactions, because the dialog and its list view only exist once the show transaction has run.
 */
package mobi.mellaria.hmp.views.dialogs;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Fragment;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.AppRule;
import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.contact.Contact;
import mobi.mellaria.hmp.model.contact.ContactPhone;
import mobi.mellaria.hmp.model.contact.repositories.ContactRepositoryDB;
import mobi.mellaria.hmp.views.MainScreen;
import mobi.mellaria.hmp.views.dialogs.callbacks.DialogPhoneNumberChooserCallback;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The number chooser lists a contact's phones and hands the picked one to its caller. */
@RunWith(RobolectricTestRunner.class)
public class NumberChooserDialogTest {

    @Rule
    public AppRule app = new AppRule();

    /** A caller of the chooser, as its target fragment. */
    public static class Caller extends Fragment implements DialogPhoneNumberChooserCallback {
        /**
         * Each callback adds two entries, contact id then number, so a single list comparison
         * checks both values and that exactly one callback came.
         */
        final List<String> picked = new ArrayList<>();

        @Override
        public void addPhoneNumber(String contactId, String phoneNumber) {
            picked.add(contactId);
            picked.add(phoneNumber);
        }
    }

    @Test
    public void handsThePickedContactIdAndNumberToItsCaller() {
        Contact anna = new Contact();
        anna.id = "c1";
        anna.fullName = "Anna Smith";
        for (String number : new String[]{"+33 6 33 33 33 33", "+33 1 44 44 44 44"}) {
            ContactPhone phone = new ContactPhone();
            // The number doubles as the phone id, which keeps the two phone ids distinct without a
            // separate counter.
            phone.id = number;
            phone.contactId = anna.id;
            phone.phoneNumber = number;
            anna.phones.add(phone);
        }
        new ContactRepositoryDB(app.context).insert(anna);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Caller caller = new Caller();
        // commitNow adds the caller at once, so it is already in the activity's fragment manager
        // when the chooser takes it as target below.
        activity.getFragmentManager().beginTransaction().add(caller, "caller").commitNow();

        NumberChooserDialog chooser = NumberChooserDialog.newInstance("c1");
        chooser.setTargetFragment(caller, 0);
        chooser.show(activity.getFragmentManager(), "chooser");
        // show only queues a transaction; running it here creates the dialog, so getDialog on the
        // next line returns a dialog rather than null.
        activity.getFragmentManager().executePendingTransactions();
        ListView numbers = chooser.getDialog().findViewById(R.id.dlgConnectNumberChooser_lstNumbers);
        assertEquals(asList("+33 6 33 33 33 33", "+33 1 44 44 44 44"), MainScreen.texts(numbers, R.id.dlgConnectNumberChooserItm_txtNumber));

        // Row 1 is the second number stored, so the expected pair shows the callback gets the
        // tapped row and not simply the first.
        MainScreen.click(numbers, 1);
        assertEquals(asList("c1", "+33 1 44 44 44 44"), caller.picked);
    }
}
