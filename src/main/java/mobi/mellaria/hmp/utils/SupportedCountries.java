/*
 * Builds a process-wide catalogue of countries and serves it three ways: lookup by three-letter
 * code, lookup by list position, and a pick-list dialog with flags. Each entry carries a
 * three-letter code, a two-letter code, a localized display name, a flag drawable and two short
 * digit strings. All three entry points share two static collections, a list sorted by display
 * name and a map keyed by three-letter code. Each entry point builds them by calling fillCountries
 * while the list is still null. The dialog adapter and the position lookup read the same sorted
 * list, so the index a dialog click reports can be passed straight to
 * getSupportedCountryByPosition.
 */
package mobi.mellaria.hmp.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mobi.mellaria.hmp.R;
import mobi.mellaria.hmp.model.supportedcountry.SupportedCountry;

/**
 * Has only static state and methods, so all callers in the process share one catalogue and no
 * instance is ever needed.
 */
public class SupportedCountries {
    /**
     * Prefix passed to Logs.info so that messages from this class can be picked out in the log.
     */
    private static final String TAG = "[SupportedCountries]";
    /**
     * Index from three-letter code to entry, filled from the sorted list. It is never cleared, so
     * a second fillCountries overwrites entries that have the same key rather than adding new
     * ones. A lookup of any code not in the table gets null from HashMap.
     */
    static private Map<String, SupportedCountry> map = new HashMap<String, SupportedCountry>();
    /**
     * Stays null until the first fillCountries call, and every public method tests it against null
     * to decide whether to build, so it doubles as the built flag. After filling it is ordered by
     * display name, and both the dialog rows and the position lookup depend on that order.
     */
    static private List<SupportedCountry> countries;
    /**
     * Placeholder with empty codes, "?" as its name and the unknown flag. It is never added to the
     * list or the map, so neither lookup returns it; a lookup of the empty code returns null, not
     * this object.
     */
    static public final SupportedCountry unknownCountry = new SupportedCountry("", "", "?", R.drawable.flag_unknown, "", "");

    /**
     * Builds a new list with one entry per country, resolving each name through the given
     * Context's string resources. Names therefore come out in that Context's locale at call time
     * and stay fixed until the next call. The list is then sorted, and only after that is each
     * entry put into the map.
     */
    static public void fillCountries(Context context) {
        // Logs each build, so extra fills caused by repeated calls show up in the log.
        Logs.info(TAG, "[fillCountries]");
        // Replaces the list rather than clearing it, so a second call starts from empty while the
        // map keeps its old keys until they are overwritten below.
        countries = new ArrayList<SupportedCountry>();
        // The constructor arguments, in order, are: the three-letter code (the map key, read back
        // by getISOA3Name), the two-letter code, the localized name (getName), the flag drawable
        // id (getFlag), and two digit strings that no method here reads. Entries are written in
        // roughly English alphabetical order, but that order does not survive the sort below.
        countries.add(new SupportedCountry("AFG", "AF", context.getString(R.string.country_afghanistan), R.drawable.flag_afghanistan, "93", "0"));
        countries.add(new SupportedCountry("ALB", "AL", context.getString(R.string.country_albania), R.drawable.flag_albania, "355", "0"));
        countries.add(new SupportedCountry("DZA", "DZ", context.getString(R.string.country_algeria), R.drawable.flag_algeria, "213", "0"));
        countries.add(new SupportedCountry("AND", "AD", context.getString(R.string.country_andorra), R.drawable.flag_andorra, "376", ""));
        countries.add(new SupportedCountry("ATG", "AG", context.getString(R.string.country_antigua_and_barbuda), R.drawable.flag_antigua_and_barbuda, "1268", "1"));
        countries.add(new SupportedCountry("ARG", "AR", context.getString(R.string.country_argentina), R.drawable.flag_argentina, "54", "0"));
        countries.add(new SupportedCountry("ARM", "AM", context.getString(R.string.country_armenia), R.drawable.flag_armenia, "374", "0"));
        countries.add(new SupportedCountry("AUS", "AU", context.getString(R.string.country_australia), R.drawable.flag_australia, "61", "0"));
        countries.add(new SupportedCountry("AUT", "AT", context.getString(R.string.country_austria), R.drawable.flag_austria, "43", "0"));
        countries.add(new SupportedCountry("AZE", "AZ", context.getString(R.string.country_azerbaijan), R.drawable.flag_azerbaijan, "994", "0"));
        countries.add(new SupportedCountry("BHS", "BS", context.getString(R.string.country_bahamas), R.drawable.flag_bahamas, "1242", "1"));
        countries.add(new SupportedCountry("BHR", "BH", context.getString(R.string.country_bahrain), R.drawable.flag_bahrain, "973", ""));
        countries.add(new SupportedCountry("BGD", "BD", context.getString(R.string.country_bangladesh), R.drawable.flag_bangladesh, "880", "0"));
        countries.add(new SupportedCountry("BRB", "BB", context.getString(R.string.country_barbados), R.drawable.flag_barbados, "1246", "1"));
        // The last argument may be empty, one digit, or two characters such as "80" here; code
        // that reads it should not assume a fixed length.
        countries.add(new SupportedCountry("BLR", "BY", context.getString(R.string.country_belarus), R.drawable.flag_belarus, "375", "80"));
        countries.add(new SupportedCountry("BEL", "BE", context.getString(R.string.country_belgium), R.drawable.flag_belgium, "32", "0"));
        countries.add(new SupportedCountry("BLZ", "BZ", context.getString(R.string.country_belize), R.drawable.flag_belize, "501", ""));
        countries.add(new SupportedCountry("BEN", "BJ", context.getString(R.string.country_benin), R.drawable.flag_benin, "229", ""));
        countries.add(new SupportedCountry("BTN", "BT", context.getString(R.string.country_bhutan), R.drawable.flag_bhutan, "975", ""));
        countries.add(new SupportedCountry("BOL", "BO", context.getString(R.string.country_bolivia), R.drawable.flag_bolivia, "591", "0"));
        countries.add(new SupportedCountry("BIH", "BA", context.getString(R.string.country_bosnia_and_herzegovina), R.drawable.flag_bosnia_and_herzegovina, "387", "0"));
        countries.add(new SupportedCountry("BWA", "BW", context.getString(R.string.country_botswana), R.drawable.flag_botswana, "267", ""));
        countries.add(new SupportedCountry("BRA", "BR", context.getString(R.string.country_brazil), R.drawable.flag_brazil, "55", "0"));
        countries.add(new SupportedCountry("BRN", "BN", context.getString(R.string.country_brunei), R.drawable.flag_brunei, "673", ""));
        countries.add(new SupportedCountry("BGR", "BG", context.getString(R.string.country_bulgaria), R.drawable.flag_bulgaria, "359", "0"));
        countries.add(new SupportedCountry("BFA", "BF", context.getString(R.string.country_burkina_faso), R.drawable.flag_burkina_faso, "226", ""));
        countries.add(new SupportedCountry("BDI", "BI", context.getString(R.string.country_burundi), R.drawable.flag_burundi, "257", ""));
        countries.add(new SupportedCountry("KHM", "KH", context.getString(R.string.country_cambodia), R.drawable.flag_cambodia, "855", "0"));
        countries.add(new SupportedCountry("CMR", "CM", context.getString(R.string.country_cameroon), R.drawable.flag_cameroon, "237", ""));
        // Canada, Puerto Rico and the United States all pass "1" as the fifth argument. The map
        // key is the three-letter code, so this shared value causes no collision.
        countries.add(new SupportedCountry("CAN", "CA", context.getString(R.string.country_canada), R.drawable.flag_canada, "1", "1"));
        countries.add(new SupportedCountry("CPV", "CV", context.getString(R.string.country_cape_verde), R.drawable.flag_cape_verde, "238", ""));
        countries.add(new SupportedCountry("CAF", "CF", context.getString(R.string.country_central_african_republic), R.drawable.flag_central_african_republic, "236", ""));
        countries.add(new SupportedCountry("TCD", "TD", context.getString(R.string.country_chad), R.drawable.flag_chad, "235", ""));
        countries.add(new SupportedCountry("CHL", "CL", context.getString(R.string.country_chile), R.drawable.flag_chile, "56", "0"));
        countries.add(new SupportedCountry("CHN", "CN", context.getString(R.string.country_china), R.drawable.flag_china, "86", "0"));
        countries.add(new SupportedCountry("COL", "CO", context.getString(R.string.country_colombia), R.drawable.flag_colombia, "57", "0"));
        // The two-letter code KM is not the first two letters of COM, so neither code can be
        // derived from the other by truncation; SRB/RS below is another such pair.
        countries.add(new SupportedCountry("COM", "KM", context.getString(R.string.country_comoros), R.drawable.flag_comoros, "269", ""));
        countries.add(new SupportedCountry("COG", "CG", context.getString(R.string.country_congo_republic), R.drawable.flag_congo_republic, "242", ""));
        countries.add(new SupportedCountry("COD", "CD", context.getString(R.string.country_congo_democratic), R.drawable.flag_congo_democratic, "243", "0"));
        countries.add(new SupportedCountry("CRI", "CR", context.getString(R.string.country_costa_rica), R.drawable.flag_costa_rica, "506", ""));
        countries.add(new SupportedCountry("HRV", "HR", context.getString(R.string.country_croatia), R.drawable.flag_croatia, "385", "0"));
        countries.add(new SupportedCountry("CUB", "CU", context.getString(R.string.country_cuba), R.drawable.flag_cuba, "53", "0"));
        countries.add(new SupportedCountry("CYP", "CY", context.getString(R.string.country_cyprus), R.drawable.flag_cyprus, "357", ""));
        countries.add(new SupportedCountry("CZE", "CZ", context.getString(R.string.country_czech_republic), R.drawable.flag_czech_republic, "420", ""));
        countries.add(new SupportedCountry("DNK", "DK", context.getString(R.string.country_denmark), R.drawable.flag_denmark, "45", ""));
        countries.add(new SupportedCountry("DJI", "DJ", context.getString(R.string.country_djibouti), R.drawable.flag_djibouti, "253", ""));
        countries.add(new SupportedCountry("DMA", "DM", context.getString(R.string.country_dominica), R.drawable.flag_dominica, "1767", "1"));
        countries.add(new SupportedCountry("DOM", "DO", context.getString(R.string.country_dominican_republic), R.drawable.flag_dominican_republic, "1809", "1"));
        countries.add(new SupportedCountry("ECU", "EC", context.getString(R.string.country_ecuador), R.drawable.flag_ecuador, "593", "0"));
        countries.add(new SupportedCountry("EGY", "EG", context.getString(R.string.country_egypt), R.drawable.flag_egypt, "20", "0"));
        countries.add(new SupportedCountry("SLV", "SV", context.getString(R.string.country_el_salvador), R.drawable.flag_el_salvador, "503", ""));
        countries.add(new SupportedCountry("GNQ", "GQ", context.getString(R.string.country_equatorial_guinea), R.drawable.flag_equatorial_guinea, "240", ""));
        countries.add(new SupportedCountry("ERI", "ER", context.getString(R.string.country_eritrea), R.drawable.flag_eritrea, "291", "0"));
        countries.add(new SupportedCountry("EST", "EE", context.getString(R.string.country_estonia), R.drawable.flag_estonia, "372", ""));
        countries.add(new SupportedCountry("ETH", "ET", context.getString(R.string.country_ethiopia), R.drawable.flag_ethiopia, "251", "0"));
        countries.add(new SupportedCountry("FJI", "FJ", context.getString(R.string.country_fiji), R.drawable.flag_fiji, "679", ""));
        countries.add(new SupportedCountry("FIN", "FI", context.getString(R.string.country_finland), R.drawable.flag_finland, "358", "0"));
        countries.add(new SupportedCountry("FRA", "FR", context.getString(R.string.country_france), R.drawable.flag_france, "33", "0"));
        // French Guiana reuses the France flag drawable, as Réunion does further down. In the
        // dialog only the names tell those rows apart.
        countries.add(new SupportedCountry("GUF", "GF", context.getString(R.string.country_french_guiana), R.drawable.flag_france, "594", "0"));
        countries.add(new SupportedCountry("GAB", "GA", context.getString(R.string.country_gabon), R.drawable.flag_gabon, "241", ""));
        countries.add(new SupportedCountry("GMB", "GM", context.getString(R.string.country_gambia), R.drawable.flag_gambia, "220", ""));
        countries.add(new SupportedCountry("GEO", "GE", context.getString(R.string.country_georgia), R.drawable.flag_georgia, "995", "0"));
        countries.add(new SupportedCountry("DEU", "DE", context.getString(R.string.country_germany), R.drawable.flag_germany, "49", "0"));
        countries.add(new SupportedCountry("GHA", "GH", context.getString(R.string.country_ghana), R.drawable.flag_ghana, "233", "0"));
        countries.add(new SupportedCountry("GRC", "GR", context.getString(R.string.country_greece), R.drawable.flag_greece, "30", ""));
        countries.add(new SupportedCountry("GRD", "GD", context.getString(R.string.country_grenada), R.drawable.flag_grenada, "1473", "1"));
        countries.add(new SupportedCountry("GTM", "GT", context.getString(R.string.country_guatemala), R.drawable.flag_guatemala, "502", ""));
        countries.add(new SupportedCountry("GIN", "GN", context.getString(R.string.country_guinea), R.drawable.flag_guinea, "224", ""));
        countries.add(new SupportedCountry("GNB", "GW", context.getString(R.string.country_guinea_bissau), R.drawable.flag_guinea_bissau, "245", ""));
        countries.add(new SupportedCountry("GUY", "GY", context.getString(R.string.country_guyana), R.drawable.flag_guyana, "592", ""));
        countries.add(new SupportedCountry("HTI", "HT", context.getString(R.string.country_haiti), R.drawable.flag_haiti, "509", ""));
        countries.add(new SupportedCountry("HND", "HN", context.getString(R.string.country_honduras), R.drawable.flag_honduras, "504", ""));
        countries.add(new SupportedCountry("HUN", "HU", context.getString(R.string.country_hungary), R.drawable.flag_hungary, "36", "06"));
        countries.add(new SupportedCountry("ISL", "IS", context.getString(R.string.country_iceland), R.drawable.flag_iceland, "354", ""));
        countries.add(new SupportedCountry("IND", "IN", context.getString(R.string.country_india), R.drawable.flag_india, "91", "0"));
        countries.add(new SupportedCountry("IDN", "ID", context.getString(R.string.country_indonesia), R.drawable.flag_indonesia, "62", "0"));
        countries.add(new SupportedCountry("IRN", "IR", context.getString(R.string.country_iran), R.drawable.flag_iran, "98", "0"));
        countries.add(new SupportedCountry("IRQ", "IQ", context.getString(R.string.country_iraq), R.drawable.flag_iraq, "964", ""));
        countries.add(new SupportedCountry("IRL", "IE", context.getString(R.string.country_ireland), R.drawable.flag_ireland, "353", "0"));
        countries.add(new SupportedCountry("ISR", "IL", context.getString(R.string.country_israel), R.drawable.flag_israel, "972", "0"));
        countries.add(new SupportedCountry("ITA", "IT", context.getString(R.string.country_italy), R.drawable.flag_italy, "39", ""));
        countries.add(new SupportedCountry("JAM", "JM", context.getString(R.string.country_jamaica), R.drawable.flag_jamaica, "1876", "1"));
        countries.add(new SupportedCountry("JPN", "JP", context.getString(R.string.country_japan), R.drawable.flag_japan, "81", "0"));
        countries.add(new SupportedCountry("JOR", "JO", context.getString(R.string.country_jordan), R.drawable.flag_jordan, "962", "0"));
        countries.add(new SupportedCountry("KEN", "KE", context.getString(R.string.country_kenya), R.drawable.flag_kenya, "254", "0"));
        countries.add(new SupportedCountry("KWT", "KW", context.getString(R.string.country_kuwait), R.drawable.flag_kuwait, "965", ""));
        countries.add(new SupportedCountry("KGZ", "KG", context.getString(R.string.country_kyrgyzstan), R.drawable.flag_kyrgyzstan, "996", "0"));
        countries.add(new SupportedCountry("LAO", "LA", context.getString(R.string.country_laos), R.drawable.flag_laos, "856", "0"));
        countries.add(new SupportedCountry("LVA", "LV", context.getString(R.string.country_latvia), R.drawable.flag_latvia, "371", ""));
        countries.add(new SupportedCountry("LBN", "LB", context.getString(R.string.country_lebanon), R.drawable.flag_lebanon, "961", "0"));
        countries.add(new SupportedCountry("LSO", "LS", context.getString(R.string.country_lesotho), R.drawable.flag_lesotho, "266", ""));
        countries.add(new SupportedCountry("LBR", "LR", context.getString(R.string.country_liberia), R.drawable.flag_liberia, "231", ""));
        countries.add(new SupportedCountry("LBY", "LY", context.getString(R.string.country_libya), R.drawable.flag_libya, "218", "0"));
        countries.add(new SupportedCountry("LIE", "LI", context.getString(R.string.country_liechtenstein), R.drawable.flag_liechtenstein, "423", ""));
        countries.add(new SupportedCountry("LTU", "LT", context.getString(R.string.country_lithuania), R.drawable.flag_lithuania, "370", "8"));
        countries.add(new SupportedCountry("LUX", "LU", context.getString(R.string.country_luxembourg), R.drawable.flag_luxembourg, "352", ""));
        countries.add(new SupportedCountry("MKD", "MK", context.getString(R.string.country_macedonia), R.drawable.flag_macedonia, "389", "0"));
        countries.add(new SupportedCountry("MDG", "MG", context.getString(R.string.country_madagascar), R.drawable.flag_madagascar, "261", "0"));
        countries.add(new SupportedCountry("MWI", "MW", context.getString(R.string.country_malawi), R.drawable.flag_malawi, "265", ""));
        countries.add(new SupportedCountry("MYS", "MY", context.getString(R.string.country_malaysia), R.drawable.flag_malaysia, "60", "0"));
        countries.add(new SupportedCountry("MDV", "MV", context.getString(R.string.country_maldives), R.drawable.flag_maldives, "960", ""));
        countries.add(new SupportedCountry("MLI", "ML", context.getString(R.string.country_mali), R.drawable.flag_mali, "223", ""));
        countries.add(new SupportedCountry("MLT", "MT", context.getString(R.string.country_malta), R.drawable.flag_malta, "356", ""));
        countries.add(new SupportedCountry("MHL", "MH", context.getString(R.string.country_marshall_islands), R.drawable.flag_marshall_islands, "692", "1"));
        countries.add(new SupportedCountry("MRT", "MR", context.getString(R.string.country_mauritania), R.drawable.flag_mauritania, "222", ""));
        countries.add(new SupportedCountry("MUS", "MU", context.getString(R.string.country_mauritius), R.drawable.flag_mauritius, "230", ""));
        countries.add(new SupportedCountry("MEX", "MX", context.getString(R.string.country_mexico), R.drawable.flag_mexico, "52", "01"));
        countries.add(new SupportedCountry("FSM", "FM", context.getString(R.string.country_micronesia_federated), R.drawable.flag_micronesia_federated, "691", "1"));
        countries.add(new SupportedCountry("MDA", "MD", context.getString(R.string.country_moldova), R.drawable.flag_moldova, "373", "0"));
        countries.add(new SupportedCountry("MCO", "MC", context.getString(R.string.country_monaco), R.drawable.flag_monaco, "377", ""));
        countries.add(new SupportedCountry("MNG", "MN", context.getString(R.string.country_mongolia), R.drawable.flag_mongolia, "976", "0"));
        countries.add(new SupportedCountry("MNE", "ME", context.getString(R.string.country_montenegro), R.drawable.flag_montenegro, "382", "0"));
        countries.add(new SupportedCountry("MAR", "MA", context.getString(R.string.country_morocco), R.drawable.flag_morocco, "212", "0"));
        countries.add(new SupportedCountry("MOZ", "MZ", context.getString(R.string.country_mozambique), R.drawable.flag_mozambique, "258", ""));
        countries.add(new SupportedCountry("MMR", "MM", context.getString(R.string.country_myanmar), R.drawable.flag_myanmar, "95", "0"));
        countries.add(new SupportedCountry("NAM", "NA", context.getString(R.string.country_namibia), R.drawable.flag_namibia, "264", "0"));
        countries.add(new SupportedCountry("NRU", "NR", context.getString(R.string.country_nauru), R.drawable.flag_nauru, "674", ""));
        countries.add(new SupportedCountry("NPL", "NP", context.getString(R.string.country_nepal), R.drawable.flag_nepal, "977", "0"));
        countries.add(new SupportedCountry("NLD", "NL", context.getString(R.string.country_netherlands), R.drawable.flag_netherlands, "31", "0"));
        countries.add(new SupportedCountry("NZL", "NZ", context.getString(R.string.country_new_zealand), R.drawable.flag_new_zealand, "64", "0"));
        countries.add(new SupportedCountry("NIC", "NI", context.getString(R.string.country_nicaragua), R.drawable.flag_nicaragua, "505", ""));
        countries.add(new SupportedCountry("NER", "NE", context.getString(R.string.country_niger), R.drawable.flag_niger, "227", ""));
        countries.add(new SupportedCountry("NGA", "NG", context.getString(R.string.country_nigeria), R.drawable.flag_nigeria, "234", "0"));
        // North Korea is listed among the N entries and South Korea among the S entries, following
        // English names. After sorting, their positions depend on the translated names.
        countries.add(new SupportedCountry("PRK", "KP", context.getString(R.string.country_korea_north), R.drawable.flag_korea_north, "850", ""));
        countries.add(new SupportedCountry("NOR", "NO", context.getString(R.string.country_norway), R.drawable.flag_norway, "47", ""));
        countries.add(new SupportedCountry("OMN", "OM", context.getString(R.string.country_oman), R.drawable.flag_oman, "968", ""));
        countries.add(new SupportedCountry("PAK", "PK", context.getString(R.string.country_pakistan), R.drawable.flag_pakistan, "92", "0"));
        countries.add(new SupportedCountry("PLW", "PW", context.getString(R.string.country_palau), R.drawable.flag_palau, "680", ""));
        countries.add(new SupportedCountry("PAN", "PA", context.getString(R.string.country_panama), R.drawable.flag_panama, "507", ""));
        countries.add(new SupportedCountry("PRY", "PY", context.getString(R.string.country_paraguay), R.drawable.flag_paraguay, "595", "0"));
        countries.add(new SupportedCountry("PER", "PE", context.getString(R.string.country_peru), R.drawable.flag_peru, "51", "0"));
        countries.add(new SupportedCountry("PHL", "PH", context.getString(R.string.country_philippines), R.drawable.flag_philippines, "63", "0"));
        countries.add(new SupportedCountry("POL", "PL", context.getString(R.string.country_poland), R.drawable.flag_poland, "48", ""));
        countries.add(new SupportedCountry("PRT", "PT", context.getString(R.string.country_portugal), R.drawable.flag_portugal, "351", ""));
        countries.add(new SupportedCountry("PRI", "PR", context.getString(R.string.country_puerto_rico), R.drawable.flag_puerto_rico, "1", "1"));
        countries.add(new SupportedCountry("QAT", "QA", context.getString(R.string.country_qatar), R.drawable.flag_qatar, "974", ""));
        // Réunion also points at the France flag, and its last argument is empty while France's is
        // "0".
        countries.add(new SupportedCountry("REU", "RE", context.getString(R.string.country_reunion), R.drawable.flag_france, "262", ""));
        countries.add(new SupportedCountry("ROU", "RO", context.getString(R.string.country_romania), R.drawable.flag_romania, "40", "0"));
        countries.add(new SupportedCountry("RUS", "RU", context.getString(R.string.country_russia), R.drawable.flag_russia, "7", "8"));
        countries.add(new SupportedCountry("RWA", "RW", context.getString(R.string.country_rwanda), R.drawable.flag_rwanda, "250", ""));
        countries.add(new SupportedCountry("WSM", "WS", context.getString(R.string.country_samoa), R.drawable.flag_samoa, "685", ""));
        countries.add(new SupportedCountry("SMR", "SM", context.getString(R.string.country_san_marino), R.drawable.flag_san_marino, "378", ""));
        countries.add(new SupportedCountry("SAU", "SA", context.getString(R.string.country_saudi_arabia), R.drawable.flag_saudi_arabia, "966", "0"));
        countries.add(new SupportedCountry("SEN", "SN", context.getString(R.string.country_senegal), R.drawable.flag_senegal, "221", ""));
        countries.add(new SupportedCountry("SRB", "RS", context.getString(R.string.country_serbia), R.drawable.flag_serbia, "381", "0"));
        countries.add(new SupportedCountry("SYC", "SC", context.getString(R.string.country_seychelles), R.drawable.flag_seychelles, "248", ""));
        countries.add(new SupportedCountry("SLE", "SL", context.getString(R.string.country_sierra_leone), R.drawable.flag_sierra_leone, "232", "0"));
        countries.add(new SupportedCountry("SGP", "SG", context.getString(R.string.country_singapore), R.drawable.flag_singapore, "65", ""));
        countries.add(new SupportedCountry("SVK", "SK", context.getString(R.string.country_slovakia), R.drawable.flag_slovakia, "421", "0"));
        countries.add(new SupportedCountry("SVN", "SI", context.getString(R.string.country_slovenia), R.drawable.flag_slovenia, "386", "0"));
        countries.add(new SupportedCountry("SOM", "SO", context.getString(R.string.country_somalia), R.drawable.flag_somalia, "252", ""));
        countries.add(new SupportedCountry("ZAF", "ZA", context.getString(R.string.country_south_africa), R.drawable.flag_south_africa, "27", "0"));
        countries.add(new SupportedCountry("KOR", "KR", context.getString(R.string.country_korea_south), R.drawable.flag_korea_south, "82", "0"));
        countries.add(new SupportedCountry("ESP", "ES", context.getString(R.string.country_spain), R.drawable.flag_spain, "34", ""));
        countries.add(new SupportedCountry("LKA", "LK", context.getString(R.string.country_sri_lanka), R.drawable.flag_sri_lanka, "94", "0"));
        countries.add(new SupportedCountry("SDN", "SD", context.getString(R.string.country_sudan), R.drawable.flag_sudan, "249", "0"));
        countries.add(new SupportedCountry("SUR", "SR", context.getString(R.string.country_suriname), R.drawable.flag_suriname, "597", "0"));
        countries.add(new SupportedCountry("SWZ", "SZ", context.getString(R.string.country_swaziland), R.drawable.flag_swaziland, "268", ""));
        countries.add(new SupportedCountry("SWE", "SE", context.getString(R.string.country_sweden), R.drawable.flag_sweden, "46", "0"));
        countries.add(new SupportedCountry("CHE", "CH", context.getString(R.string.country_switzerland), R.drawable.flag_switzerland, "41", "0"));
        countries.add(new SupportedCountry("SYR", "SY", context.getString(R.string.country_syria), R.drawable.flag_syria, "963", "0"));
        countries.add(new SupportedCountry("TWN", "TW", context.getString(R.string.country_taiwan), R.drawable.flag_taiwan, "886", "0"));
        countries.add(new SupportedCountry("TJK", "TJ", context.getString(R.string.country_tajikistan), R.drawable.flag_tajikistan, "992", "8"));
        countries.add(new SupportedCountry("TZA", "TZ", context.getString(R.string.country_tanzania), R.drawable.flag_tanzania, "255", "0"));
        countries.add(new SupportedCountry("THA", "TH", context.getString(R.string.country_thailand), R.drawable.flag_thailand, "66", "0"));
        countries.add(new SupportedCountry("TGO", "TG", context.getString(R.string.country_togo), R.drawable.flag_togo, "228", ""));
        countries.add(new SupportedCountry("TON", "TO", context.getString(R.string.country_tonga), R.drawable.flag_tonga, "676", ""));
        countries.add(new SupportedCountry("TUN", "TN", context.getString(R.string.country_tunisia), R.drawable.flag_tunisia, "216", ""));
        countries.add(new SupportedCountry("TUR", "TR", context.getString(R.string.country_turkey), R.drawable.flag_turkey, "90", "0"));
        countries.add(new SupportedCountry("TKM", "TM", context.getString(R.string.country_turkmenistan), R.drawable.flag_turkmenistan, "993", "8"));
        countries.add(new SupportedCountry("TUV", "TV", context.getString(R.string.country_tuvalu), R.drawable.flag_tuvalu, "688", ""));
        countries.add(new SupportedCountry("UGA", "UG", context.getString(R.string.country_uganda), R.drawable.flag_uganda, "256", "0"));
        countries.add(new SupportedCountry("UKR", "UA", context.getString(R.string.country_ukraine), R.drawable.flag_ukraine, "380", "0"));
        countries.add(new SupportedCountry("ARE", "AE", context.getString(R.string.country_united_arab_emirates), R.drawable.flag_united_arab_emirates, "971", "0"));
        countries.add(new SupportedCountry("GBR", "GB", context.getString(R.string.country_united_kingdom), R.drawable.flag_united_kingdom, "44", "0"));
        countries.add(new SupportedCountry("USA", "US", context.getString(R.string.country_united_states_of_america), R.drawable.flag_united_states_of_america, "1", "1"));
        countries.add(new SupportedCountry("URY", "UY", context.getString(R.string.country_uruguay), R.drawable.flag_uruguay, "598", "0"));
        countries.add(new SupportedCountry("UZB", "UZ", context.getString(R.string.country_uzbekistan), R.drawable.flag_uzbekistan, "998", "8"));
        countries.add(new SupportedCountry("VUT", "VU", context.getString(R.string.country_vanuatu), R.drawable.flag_vanuatu, "678", ""));
        // Vatican City repeats Italy's "39". Both stay separate in the map because their keys, VAT
        // and ITA, differ.
        countries.add(new SupportedCountry("VAT", "VA", context.getString(R.string.country_vatican_city), R.drawable.flag_vatican_city, "39", ""));
        countries.add(new SupportedCountry("VEN", "VE", context.getString(R.string.country_venezuela), R.drawable.flag_venezuela, "58", "0"));
        countries.add(new SupportedCountry("VNM", "VN", context.getString(R.string.country_vietnam), R.drawable.flag_vietnam, "84", "0"));
        countries.add(new SupportedCountry("YEM", "YE", context.getString(R.string.country_yemen), R.drawable.flag_yemen, "967", "0"));
        countries.add(new SupportedCountry("ZMB", "ZM", context.getString(R.string.country_zambia), R.drawable.flag_zambia, "260", "0"));
        countries.add(new SupportedCountry("ZWE", "ZW", context.getString(R.string.country_zimbabwe), R.drawable.flag_zimbabwe, "263", "0"));
        // Sorts by display name with compareToIgnoreCase, which compares case-folded characters by
        // numeric value rather than by locale collation. A name that starts with an accented
        // letter such as "É" (folded to 0xE9) therefore sorts after every name that starts with a
        // plain a–z letter. Collections.sort is stable, so entries with equal names keep their
        // listing order.
        Collections.sort(countries, new Comparator<SupportedCountry>() {
            public int compare(SupportedCountry s1, SupportedCountry s2) {
                // Returns the difference at the first unequal folded character. For example,
                // "Chad" against "chile" matches on c and h, then 'a' (97) minus 'i' (105) gives
                // -8, so Chad comes first.
                return s1.getName().compareToIgnoreCase(s2.getName());
            }
        });

        // Indexes every sorted entry by its three-letter code; if two entries had the same code,
        // the later one would replace the earlier in the map.
        for (SupportedCountry s : countries) {
            map.put(s.getISOA3Name(), s);
        }
    }

    /**
     * Looks up an entry by exact three-letter code, building the catalogue first if needed. The
     * match is case-sensitive, so "usa" or the two-letter "US" returns null. A null code also
     * returns null, because HashMap accepts a null key and none is stored.
     */
    static public SupportedCountry getSupportedCountryByCountryIsoCode(Context context, String countryIsoCode) {
        // Whichever caller arrives first supplies the Context, and its locale fixes every display
        // name.
        if (countries == null)
            fillCountries(context);
        // Returns null for an unknown code rather than unknownCountry, so callers must handle null
        // themselves.
        return map.get(countryIsoCode);
    }

    /**
     * Returns the entry at an index in the name-sorted list, which is the same index a tap in the
     * select dialog reports. An index below zero, or at or above the list size, throws
     * IndexOutOfBoundsException.
     */
    static public SupportedCountry getSupportedCountryByPosition(Context context, int pos) {
        // Building here keeps position lookups valid even if no dialog has been shown yet.
        if (countries == null)
            fillCountries(context);
        // Indexes depend on the locale used to build the list, so a stored position stays
        // meaningful only while the same build is in use.
        return countries.get(pos);
    }

    /**
     * Shows a modal pick-list of every country with its flag and hands the tapped row to
     * onClickListener. The listener's which argument is the row index into the shared sorted list.
     * As with any setAdapter list, the dialog closes after the tap.
     */
    static public void select(final Context context, int selectedItem, String title, final DialogInterface.OnClickListener onClickListener) {
        // The list must exist before the adapter is created, because ArrayAdapter is given the
        // list reference at construction and getView also reads the static field.
        if (countries == null)
            fillCountries(context);
        // The builder is bound to the passed Context, which therefore has to be one that can show
        // a dialog; the same Context also supplies resources inside the adapter.
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setTitle(title);
        ListAdapter adapter;
        // ArrayAdapter over the shared list using the platform select_dialog_item row, whose
        // TextView has id text1. By default it would show each entry's toString, so getView below
        // sets the name and adds the flag.
        adapter = new ArrayAdapter<SupportedCountry>(context,
                android.R.layout.select_dialog_item, android.R.id.text1, countries) {
            // Called for each row as it becomes visible. convertView may be a recycled row, and
            // because text and drawable are set again on every call, no earlier country's name or
            // flag lingers on it.
            public View getView(int position, View convertView, ViewGroup parent) {
                // The superclass inflates or reuses the row and fills text1 first; the text is
                // then overwritten below.
                View v = super.getView(position, convertView, parent);
                TextView tv = (TextView) v.findViewById(android.R.id.text1);
                // Reads the name from the static list by position rather than through getItem.
                // Both give the same object as long as the list has not been rebuilt since the
                // adapter was made.
                tv.setText(countries.get(position).getName());
                // Loads the flag from its resource id each time a row is bound.
                Drawable icon = context.getResources().getDrawable(countries.get(position).getFlag());
                // Fixed bounds of 82 by 60 raw pixels, not scaled by density. setCompoundDrawables
                // draws only within explicit bounds, so without setBounds the icon would have zero
                // size and not appear.
                Rect bounds = new Rect(0, 0, 82, 60);
                icon.setBounds(bounds);
                // Places the flag left of the text; the null arguments leave the top, right and
                // bottom slots empty.
                tv.setCompoundDrawables(icon, null, null, null);
                // Converts 5 dp to whole pixels, rounding to nearest by adding 0.5 before the cast
                // truncates. Density 1.5 gives 7.5 + 0.5 = 8.0, so 8; density 2.0 gives 10.5, so
                // 10; density 3.0 gives 15.5, so 15.
                int dp5 = (int) (5 * context.getResources().getDisplayMetrics().density + 0.5f);
                // Sets the gap between flag and text to that pixel value, so it looks the same
                // size across screen densities.
                tv.setCompoundDrawablePadding(dp5);
                return v;
            }
        };
        // setAdapter links each row tap to onClickListener with the row position as which, and
        // show creates and displays the dialog at once; no reference to the dialog is kept.
        alert.setAdapter(adapter, onClickListener).show();
    }
}
