/*
 * Checks country lookup from a phone number. A known number gives its three-letter ISO code, which
 * is also saved in the preferences. An unknown number fails as a bad request. No sign-up is made,
 * so no session is needed.
 */
package mobi.mellaria.hmp.ws.util;

import static org.junit.Assert.assertEquals;

import mobi.mellaria.hmp.injects.modules.WsRule;
import mobi.mellaria.hmp.utils.SharedPrefs;
import mobi.mellaria.hmp.ws.ClientFailure;
import mobi.mellaria.hmp.ws.util.events.GetCountryIsoCodeFailedEvent;
import mobi.mellaria.hmp.ws.util.events.GetCountryIsoCodeSuccessEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UtilClientRetrofitTest {
    @Rule public final WsRule ws = new WsRule();

    @Test
    public void theCountryOfANumberIsStoredAsAlpha3WithoutASession() {
        // 33612345678 has a country code but no plus sign, and still gives FRA.
        ws.util.determineCountryCode("33612345678");
        assertEquals("FRA", ws.event(GetCountryIsoCodeSuccessEvent.class).getCountryIsoCode());
        assertEquals("FRA", SharedPrefs.getString(ws.context, "user_country_iso_code"));
    }

    @Test
    public void aNumberWithoutACountryIsABadRequest() {
        ws.util.determineCountryCode("999");
        assertEquals(ClientFailure.Type.BAD_REQUEST, ws.event(GetCountryIsoCodeFailedEvent.class).getFailure().getType());
        assertEquals("", SharedPrefs.getString(ws.context, "user_country_iso_code"));
    }
}
