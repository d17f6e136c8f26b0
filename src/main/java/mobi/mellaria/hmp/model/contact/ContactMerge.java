/*
 * Serializable record that holds a native id, native version and native lookup key beside
 * mergedContactPplId. Equality and hashing cover those four fields and leave id out, so two
 * records with different ids but the same native data compare equal and hash alike.
 */
package mobi.mellaria.hmp.model.contact;

import java.io.Serializable;

public class ContactMerge implements Serializable {

    public String id;
    public String nativeId;
    public String nativeVersion;
    public String nativeLookupKey;
    public String mergedContactPplId;

    @Override
    public String toString() {
        return "ContactMerge{" +
                "id='" + id + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", nativeVersion='" + nativeVersion + '\'' +
                ", nativeLookupKey='" + nativeLookupKey + '\'' +
                ", mergedContactPplId='" + mergedContactPplId + '\'' +
                '}';
    }

    /**
     * Each field is compared null-safely: two nulls match, and a null never matches a non-null
     * value.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ( !(o instanceof ContactMerge) ) return false;

        ContactMerge contact = (ContactMerge) o;
        if ( nativeId != null ? !nativeId.equals(contact.nativeId) : contact.nativeId != null) return false;
        if ( nativeVersion != null ? !nativeVersion.equals(contact.nativeVersion) : contact.nativeVersion != null) return false;
        if ( nativeLookupKey != null ? !nativeLookupKey.equals(contact.nativeLookupKey) : contact.nativeLookupKey != null) return false;
        if ( mergedContactPplId != null ? !mergedContactPplId.equals(contact.mergedContactPplId) : contact.mergedContactPplId != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Built in the same field order as equals, starting from 31 and multiplying by 31 before
        // each later field is added; all four fields null gives 31, 961, 29791 and finally 923521.
        int result = 31 + (nativeId != null ? nativeId.hashCode() : 0);
        result = 31 * result + (nativeVersion != null ? nativeVersion.hashCode() : 0);
        result = 31 * result + (nativeLookupKey != null ? nativeLookupKey.hashCode() : 0);
        result = 31 * result + (mergedContactPplId != null ? mergedContactPplId.hashCode() : 0);
        return result;
    }
}
