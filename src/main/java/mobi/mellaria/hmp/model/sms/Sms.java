/*
 * Plain SMS record with public fields. Two date formatters render its creation time, and equality
 * rests on the internal id alone. The nested enums give its delivery status and its direction.
 */
package mobi.mellaria.hmp.model.sms;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Sms {

    public String id;                // internal id
    public String nativeId;          // native id
    public String userId;            // user id
    public String text;              // message content
    public String phoneNumber;       // contact phone number
    public String contactId;         // contact id
    public String deviceId;
    public Status status;
    public Type type;
    public boolean isRead;
    public boolean isInternal;
    /**
     * Creation time in epoch milliseconds, since both formatters wrap it in java.util.Date.
     */
    public long created;
    public long version;

    public String getFormattedDate() {
        // Uses the default locale and time zone. For example, a message created at 14:07 on 5
        // March renders as "5, Mar, 14:07" in an English locale.
        SimpleDateFormat format = new SimpleDateFormat("d, MMM, HH:mm");
        return format.format(new Date(this.created));
    }

    public String getFormattedDateWithoutTime() {
        SimpleDateFormat format = new SimpleDateFormat("d MMM");
        return format.format(new Date(this.created));
    }

    @Override
    public String toString() {
        return "Sms{" +
                "id='" + id + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", userId='" + userId + '\'' +
                ", text='" + text + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", contactId='" + contactId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", status=" + status +
                ", type=" + type +
                ", isRead=" + isRead +
                ", isInternal=" + isInternal +
                ", created=" + created +
                ", version=" + version +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Sms sms = (Sms) o;

        // Only the internal id counts, so two records with different text but the same id are
        // equal. Two records whose ids are both null are equal as well.
        return id == null ? sms.id == null : id.equals(sms.id);

    }

    @Override
    public int hashCode() {
        // Hashes the same id that equals compares, which keeps hashing consistent with equality. A
        // null id hashes to 0.
        return id != null ? id.hashCode() : 0;
    }

    public enum Status {
        FAILED, INVALID, PENDING, SENT, RECEIVED, READ, DEAD_BATTERY, GENERIC
    }

    public enum Type {
        INCOMING, OUTGOING
    }
}
