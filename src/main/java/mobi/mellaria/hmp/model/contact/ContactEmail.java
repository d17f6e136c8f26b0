/*
 * Serializable email entry of a contact with value equality over contactId, title and email.
 * hashCode is built from the same three fields, so equal entries hash alike.
 */
package mobi.mellaria.hmp.model.contact;

import java.io.Serializable;

public class ContactEmail implements Serializable {

    public String id;
    public String contactId;
    public String title;
    public String email;

    /**
     * Prints only email and title, so two entries that differ in id or contactId print the same.
     */
    @Override
    public String toString() {
        return "ContactEmail{" +
                "email='" + email + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Compares contactId, title and email null-safely; id is not part of equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactEmail)) return false;

        ContactEmail that = (ContactEmail) o;

        if (contactId != null ? !contactId.equals(that.contactId) : that.contactId != null) return false;
        if (title != null ? !title.equals(that.title) : that.title != null) return false;
        if (email != null ? !email.equals(that.email) : that.email != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // A null field adds 0, so with all three null the steps give 31, then 961, then 29791.
        int result = 31 + (contactId != null ? contactId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        return result;
    }
}
