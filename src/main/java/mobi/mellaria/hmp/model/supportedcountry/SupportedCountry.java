/*
 * Immutable value holder for one country entry: ISO three- and two-letter codes, a display name,
 * an int flag, a phone number prefix and a trunk code, all set once by the constructor and read
 * only through getters.
 */
package mobi.mellaria.hmp.model.supportedcountry;

public class SupportedCountry {

    private String
            isoA3Name,
            isoA2Name,
            name,
            phoneNumberPrefix,
            trunkCode;
    private int flag;

    /**
     * The argument order differs from the field order: flag is the fourth argument, before the
     * phone prefix and the trunk code, so callers must not pass them in field order.
     */
    public SupportedCountry(String isoA3Name, String isoA2Name, String name, int flag, String phoneNumberPrefix, String trunkCode) {
        this.isoA3Name = isoA3Name;
        this.isoA2Name = isoA2Name;
        this.name = name;
        this.flag = flag;
        this.phoneNumberPrefix = phoneNumberPrefix;
        this.trunkCode = trunkCode;
    }

    public String getName() {
        return name;
    }

    public String getISOA3Name() {
        return isoA3Name;
    }

    public String getISOA2Name() {
        return isoA2Name;
    }

    public String getPhoneNumberPrefix() {
        return phoneNumberPrefix;
    }

    public int getFlag() {
        return flag;
    }

    public String getTrunkCode() {
        return trunkCode;
    }
}
