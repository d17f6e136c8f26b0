/*
 * Builds raw SMS-DELIVER PDUs and broadcasts them as SMS_RECEIVED, then checks what the receiver
 * does. A message from the number in the app's phone_number resource has its code saved under
 * registration_passcode and announced as a PassCodeReceivedEvent. A message from any other number
 * leaves both the saved code and the event list unchanged.
 */
package mobi.mellaria.hmp.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import de.greenrobot.event.EventBus;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.JobsRule;
import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.events.PassCodeReceivedEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * An SMS from the server's number fills in the pass code (the screen's part is in
 * RegistrationActivityTest).
 */
@RunWith(RobolectricTestRunner.class)
public class SmsReceiverTest {

    @Rule
    public JobsRule app = new JobsRule();

    /**
     * Filled by onEvent, which EventBus calls by name once the test registers itself.
     */
    private final List<PassCodeReceivedEvent> events = new ArrayList<>();

    public void onEvent(PassCodeReceivedEvent event) {
        events.add(event);
    }

    /** An SMS-DELIVER PDU as the radio hands it over: from an international number, in 7-bit text. */
    private static byte[] pdu(String from, String text) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0);
        out.write(0x04);
        // The length written is the number of digits in from, not the number of bytes they take.
        out.write(from.length());
        out.write(0x91);
        // Digits go two to a byte, with the second digit in the high nibble. An odd count gets 0xF
        // in the last high nibble, so "336" becomes 0x33 then 0xF6.
        for (int i = 0; i < from.length(); i += 2) {
            out.write((i + 1 < from.length() ? from.charAt(i + 1) - '0' : 0xF) << 4 | from.charAt(i) - '0');
        }
        out.write(new byte[]{0, 0, 0x52, 0x10, 0x01, 0x21, 0x43, 0, 0}, 0, 9);
        // The length byte counts characters (septets), not the packed bytes that follow.
        out.write(text.length());
        // Each char's code is taken as a septet, shifted above the bits still pending, and every
        // full byte is written at once. For example, "Ab" gives 0x41 then 0x31.
        int bits = 0, septets = 0;
        for (char c : text.toCharArray()) {
            septets |= c << bits;
            for (bits += 7; bits >= 8; bits -= 8, septets >>= 8) out.write(septets & 0xFF);
        }
        // Bits left over after the last char become one final byte.
        if (bits > 0) out.write(septets);
        return out.toByteArray();
    }

    /**
     * Sends one PDU in the pdus extra, as a single-part message, then runs the pending work.
     */
    private void receive(String from, String text) {
        app.context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu(from, text)}));
        app.idle();
    }

    @Test
    public void thePassCodeFromTheServersNumberIsKeptAndAnnounced() {
        EventBus.getDefault().register(this);
        // The sender is the number in the app's own phone_number resource, so the code in the text
        // is taken.
        receive(app.context.getString(R.string.phone_number), "Your pass code: 4821");
        assertEquals("4821", SharedPrefs.getString(app.context, "registration_passcode"));
        assertEquals("4821", events.get(0).getPassCode());

        // A message from another number leaves the saved code and the event count unchanged, even
        // though its text contains a digit.
        receive("33698765432", "Call me at 8 tonight");
        assertEquals("4821", SharedPrefs.getString(app.context, "registration_passcode"));
        assertEquals(1, events.size());
    }
}
