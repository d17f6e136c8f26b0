/*
 * Checks the user client on an account signed up before each test: reading it, deleting it,
 * changing its password and reading its network totals. Each read or change is confirmed through
 * the posted event and through the server's record of the user.
 */
package mobi.mellaria.hmp.ws.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.hmp.events.HmpRateStaySuccessEvent;
import mobi.mellaria.hmp.ws.user.events.ChangePasswordFailedEvent;
import mobi.mellaria.hmp.ws.user.events.ChangePasswordSuccessEvent;
import mobi.mellaria.hmp.ws.user.events.DeleteAccountSuccessEvent;
import mobi.mellaria.hmp.ws.user.events.GetUserSuccessEvent;
import mobi.mellaria.hmp.ws.user.payloads.UserHmpNetworkPayload;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    @Before
    public void signUp() {
        ws.signUp("ann@example.com", "secret");
    }

    @Test
    public void theAccountIsReadThenDeleted() {
        ws.user.getUserAccount();
        assertEquals("ann@example.com", ws.event(GetUserSuccessEvent.class).userPayload.email);
        // The account id read back matches the user_id stored at sign-up.
        assertEquals(SharedPrefs.getString(ws.context, "user_id"), ws.event(GetUserSuccessEvent.class).userPayload.id);

        ws.user.deleteAccount();
        ws.event(DeleteAccountSuccessEvent.class);
        assertNull(ws.server.user("ann@example.com"));
    }

    @Test
    public void thePasswordChangesOnlyWithTheCurrentOneUnlessTransparent() {
        // A wrong current password is refused as unauthorized and leaves the password as it was,
        // so the next change still uses secret.
        ws.user.changePassword("guess", "newer");
        assertEquals(ClientFailure.Type.UNAUTHORIZED, ws.event(ChangePasswordFailedEvent.class).getFailure().getType());
        ws.user.changePassword("secret", "newer");
        ws.event(ChangePasswordSuccessEvent.class);
        assertEquals("newer", ws.server.user("ann@example.com").password);

        // Clears the events so the lookup below finds this change's success, not the earlier one.
        ws.events.clear();
        // The four-argument call with the third argument true changes the password without the
        // current one, which is passed here as null.
        ws.user.changePassword(null, "newest", true, false);
        ws.event(ChangePasswordSuccessEvent.class);
        assertEquals("newest", ws.server.user("ann@example.com").password);
    }

    @Test
    public void theNetworkCountsTheStarsOfRatedStays() {
        ws.hmp.rateStay("guest-1", 1000, 2000, 4);
        ws.event(HmpRateStaySuccessEvent.class);

        WsRule.Result<UserHmpNetworkPayload> network = new WsRule.Result<>();
        ws.user.getUserHmpNetwork(network);
        // The stars and the badge both come from the single 4-star rating above.
        assertEquals(4, ws.await(network).value.stars);
        assertEquals(1, network.value.badges);
    }
}
