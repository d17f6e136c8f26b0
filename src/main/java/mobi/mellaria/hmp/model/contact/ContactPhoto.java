/*
 * Maps a contact id to a native photo id and photo data, with value equality over those three
 * fields. id is ignored by both equals and hashCode.
 */
package mobi.mellaria.hmp.model.contact;

/**
 * Contact Photo Mapping
 */
public class ContactPhoto {

    public String id;
    public String contactId;
    public String nativePhotoId;
    /**
     * photoData is compared and printed whole, so its length sets the cost of equals and the size
     * of the toString output.
     */
    public String photoData;

    @Override
    public String toString() {
        return "ContactMerge{" +
                "id='" + id + '\'' +
                ", contactId='" + contactId + '\'' +
                ", nativePhotoId='" + nativePhotoId + '\'' +
                ", photoData='" + photoData + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ( !(o instanceof ContactPhoto) ) return false;

        ContactPhoto contact = (ContactPhoto) o;
        if ( contactId != null ? !contactId.equals(contact.contactId) : contact.contactId != null) return false;
        if ( nativePhotoId != null ? !nativePhotoId.equals(contact.nativePhotoId) : contact.nativePhotoId != null) return false;
        if ( photoData != null ? !photoData.equals(contact.photoData) : contact.photoData != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // With all three fields null the steps give 31, then 961, then 29791.
        int result = 31 + (contactId != null ? contactId.hashCode() : 0);
        result = 31 * result + (nativePhotoId != null ? nativePhotoId.hashCode() : 0);
        result = 31 * result + (photoData != null ? photoData.hashCode() : 0);
        return result;
    }

}
