/*
 * Tests the local checks behind the registration screens. PasswordUtils.isValid sets a minimum
 * password length. PhoneUtils.isNumeric, isNumberLengthValid and removeCountryPrefix check a
 * number's characters and length and strip its international prefix, and null input counts as
 * invalid or gives null.
 */
package mobi.mellaria.hmp.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The local checks of the registration screens: the password, and the number with its country prefix. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationChecksTest {

    @Test
    public void aPasswordNeedsSixCharacters() {
        assertFalse(PasswordUtils.isValid(null));
        // Five characters fail and six pass.
        assertFalse(PasswordUtils.isValid("12345"));
        assertTrue(PasswordUtils.isValid("123456"));
    }

    @Test
    public void aNumberHoldsOnlyDigitsAfterAnOptionalPlus() {
        assertTrue(PhoneUtils.isNumeric("33612345678"));
        assertTrue(PhoneUtils.isNumeric("+33612345678"));
        // A space, a dash or a plus anywhere but the start makes a number invalid.
        assertFalse(PhoneUtils.isNumeric("336 12345678"));
        assertFalse(PhoneUtils.isNumeric("33612-45678"));
        assertFalse(PhoneUtils.isNumeric("33+612345678"));
        assertFalse(PhoneUtils.isNumeric(""));
        assertFalse(PhoneUtils.isNumeric(null));
    }

    @Test
    public void aFullNumberHasEightToFifteenDigits() {
        // Seven digits fail and eight pass; fifteen digits pass with a leading plus that is not
        // counted, and sixteen fail.
        assertFalse(PhoneUtils.isNumberLengthValid("3361234"));
        assertTrue(PhoneUtils.isNumberLengthValid("33612345"));
        assertTrue(PhoneUtils.isNumberLengthValid("+336123456789012"));
        assertFalse(PhoneUtils.isNumberLengthValid("3361234567890123"));
        assertFalse(PhoneUtils.isNumberLengthValid(null));
    }

    @Test
    public void onlyAnInternationalPrefixIsRemovedFromANumber() {
        assertEquals("612345678", PhoneUtils.removeCountryPrefix("+33612345678", "33"));
        // The "00" international form loses its prefix along with the spaces.
        assertEquals("612345678", PhoneUtils.removeCountryPrefix("0033 6 12 34 56 78", "33"));
        // A national number starting with 0 is left as it is.
        assertEquals("0612345678", PhoneUtils.removeCountryPrefix("0612345678", "33"));
        // An empty country code leaves the number unchanged.
        assertEquals("+33612345678", PhoneUtils.removeCountryPrefix("+33612345678", ""));
        assertNull(PhoneUtils.removeCountryPrefix(null, "33"));
    }
}
