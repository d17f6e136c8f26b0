package mobi.mellaria.hmp.model.contact;

import java.io.Serializable;

public class ContactEmail implements Serializable {

    public String id;
    public String contactId;
    public String title;
    public String email;

    @Override
    public String toString() {
        return "ContactEmail{" +
                "email='" + email + '\'' +
                ", title='" + title + '\'' +
                '}';
    }

    /**
     * Compares contactId, title and email; id is not part of equality.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactEmail)) return false;

        ContactEmail that = (ContactEmail) o;

        if (!contactId.equals(that.contactId)) return false;
        if (!title.equals(that.title)) return false;
        if (!email.equals(that.email)) return false;

        return true;
    }

    /**
     * Null-safe hash of the same three fields, with each step multiplied by 31.
     */
    @Override
    public int hashCode() {
        int result = 31 + (contactId != null ? contactId.hashCode() : 0);
        result = 31 * result + (title != null ? title.hashCode() : 0);
        result = 31 * result + (email != null ? email.hashCode() : 0);
        return result;
    }
}
