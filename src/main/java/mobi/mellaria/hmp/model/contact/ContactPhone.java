/*
 * Serializable phone entry of a contact. Its equality over contactId, title and phoneNumber is
 * what Contact.equals and phonesEquals rely on when they call contains on a phone list.
 */
package mobi.mellaria.hmp.model.contact;

import java.io.Serializable;

public class ContactPhone implements Serializable {

    public String id;
    public String contactId;
    public String title;
    public String phoneNumber;
    /**
     * strictPhoneNumber is left out of equals and hashCode, as is id, so two entries that differ
     * only in those fields count as the same phone.
     */
    public String strictPhoneNumber;

    @Override
    public String toString() {
        return "ContactPhone{" +
                "title='" + title + '\'' +
                ", strictPhoneNumber='" + strictPhoneNumber + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if ( !(o instanceof ContactPhone) ) return false;

        ContactPhone that = (ContactPhone) o;

        if ( contactId != null ? !contactId.equals(that.contactId) : that.contactId != null) return false;
        if ( title != null ? !title.equals(that.title) : that.title != null) return false;
        if ( phoneNumber != null ? !phoneNumber.equals(that.phoneNumber) : that.phoneNumber != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Uses the same three fields as equals, so equal phones hash alike and Contact.hashCode
        // can add their hashes in any order.
        int result = 31 + (contactId != null ? contactId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        return result;
    }

}
