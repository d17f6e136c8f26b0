/*
 * Checks rating a stay. A valid rating adds its stars and a badge to the user's account. A rating
 * whose end time comes before its start fails as a bad request and leaves the stars unchanged.
 */
package mobi.mellaria.hmp.ws.hmp;

import static org.junit.Assert.assertEquals;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.hmp.events.HmpRateStayFailedEvent;
import mobi.mellaria.hmp.ws.hmp.events.HmpRateStaySuccessEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HmpClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    @Test
    public void aRatedStayGivesItsStarsAndABadgeAndAStayEndingBeforeItStartsIsRefused() {
        ws.signUp("ann@example.com", "secret");
        ws.hmp.rateStay("guest-1", 1000, 2000, 3);
        ws.event(HmpRateStaySuccessEvent.class);
        assertEquals(3, ws.server.user("ann@example.com").stars);
        assertEquals(1, ws.server.user("ann@example.com").badges);

        // End 1000 is before start 2000, so this rating is refused.
        ws.hmp.rateStay("guest-2", 2000, 1000, 5);
        assertEquals(ClientFailure.Type.BAD_REQUEST, ws.event(HmpRateStayFailedEvent.class).getFailure().getType());
        assertEquals(3, ws.server.user("ann@example.com").stars);
    }
}
