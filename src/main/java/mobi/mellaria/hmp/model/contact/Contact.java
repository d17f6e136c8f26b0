/*
 * Serializable contact record with its phones and emails. equals and hashCode treat two contacts
 * as the same when their native id, name, lookup key, starred flag and set of phones match, and
 * they ignore every other field, including emails. getDisplayName picks the first non-empty label.
 */
package mobi.mellaria.hmp.model.contact;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import mobi.mellaria.hmp.utils.StringUtils;

public class Contact implements Serializable {

    public String id;
    public String userId;
    public String mellariaUserId;
    public String nativeId;
    public String fullName;
    public String dateOfBirth;
    public boolean isStarred;
    public long version;
    public String details;
    public String nativeVersion;
    public String nativeLookupKey;

    /**
     * Both lists start empty and non-null; equals, phonesEquals and hashCode read phones without a
     * null check, so phones must stay non-null.
     */
    public List<ContactEmail> emails = new ArrayList<>();
    public List<ContactPhone> phones = new ArrayList<>();

    @Override
    public String toString() {
        return "Contact{" +
                "id='" + id + '\'' +
                ", userId='" + userId + '\'' +
                ", pplUserId='" + mellariaUserId + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", fullName='" + fullName + '\'' +
                ", dateOfBirth='" + dateOfBirth + '\'' +
                ", isStarred=" + isStarred +
                ", version=" + version +
                ", details='" + details + '\'' +
                ", nativeVersion='" + nativeVersion + '\'' +
                ", nativeLookupKey='" + nativeLookupKey + '\'' +
                ", emails=" + emails.toString() +
                ", phones=" + phones.toString() +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ( !(o instanceof Contact) ) return false;

        Contact contact = (Contact) o;
        if ( nativeId != null ? !nativeId.equals(contact.nativeId) : contact.nativeId != null) return false;
        if ( fullName != null ? !fullName.equals(contact.fullName) : contact.fullName != null) return false;
        if ( nativeLookupKey != null ? !nativeLookupKey.equals(contact.nativeLookupKey) : contact.nativeLookupKey != null) return false;
        if ( isStarred != contact.isStarred ) return false;

        // Phones are compared first by count and then by checking that each of this contact's
        // phones is contained in the other list, using ContactPhone.equals, so list order does not
        // matter.
        if ( phones.size() == contact.phones.size() ) {
            for (ContactPhone p : phones) {
                if ( !contact.phones.contains(p) ) return false;
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * Applies the same phone comparison as equals to another list, returning true at once when
     * both references point to the same list.
     */
    public boolean phonesEquals(List<ContactPhone> thatPhones) {
        if ( phones == thatPhones ) return true;
        if ( phones.size() == thatPhones.size() ) {
            for (ContactPhone p : phones) {
                if ( !thatPhones.contains(p) ) return false;
            }
        } else {
            return false;
        }
        return true;
    }

    /**
     * Mixes the fields equals compares, plus the phone count, with each step multiplied by 31. The
     * phones' hashes are added, so their order does not matter, as in equals.
     */
    @Override
    public int hashCode() {
        // Worked example: all three strings null, not starred and no phones gives 31, then 961,
        // 29791 and 923521, and finally 923521 * 31 = 28629151.
        int result = 31 + (nativeId != null ? nativeId.hashCode() : 0);
        result = 31 * result + (fullName != null ? fullName.hashCode() : 0);
        result = 31 * result + (nativeLookupKey != null ? nativeLookupKey.hashCode() : 0);
        result = 31 * result + (isStarred ? 1 : 0);

        result = 31 * result + phones.size();

        for (ContactPhone p : phones) {
            result += p.hashCode();
        }

        return result;
    }

    /**
     * True when mellariaUserId is neither null nor empty.
     */
    public boolean isMellaRia() {
        return !StringUtils.isNullOrEmpty(mellariaUserId);
    }

    /**
     * Returns fullName if it is non-empty, else the first phone's number, else the first email's
     * address, else an empty string. Each later step runs only while name is still empty, so no
     * name and a first phone of 123 gives "123".
     */
    public String getDisplayName() {
        String name = "";

        if (!StringUtils.isNullOrEmpty(fullName)) {
            name = name + fullName;
        }

        if (StringUtils.isNullOrEmpty(name) && phones != null && phones.size() > 0) {
            name = name + phones.get(0).phoneNumber;
        }

        if (StringUtils.isNullOrEmpty(name) && emails != null && emails.size() > 0) {
            name = name + emails.get(0).email;
        }
        return name;
    }
}
