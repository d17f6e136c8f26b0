/*
 * Plain mutable record of one phone call, passed between the call-log repositories and the sync
 * entries. Every field is public and set directly, and toString prints all of them, quoting the
 * string fields.
 */
package mobi.mellaria.hmp.model.calllog;

public class CallLog {

    public enum Type {
        INCOMING, OUTGOING
    }

    public enum Status {
        MISSED, ANSWERED
    }

    /**
     * The repositories use id to look up, replace and delete a record, while nativeId is looked up
     * separately through getFromNativeId.
     */
    public String id;
    public String nativeId;

    public String userId;
    public String phoneNumber;
    public String contactId;
    public String deviceId;
    public String dateTime;
    public int duration;
    public Status status;
    public Type type;
    public long version;

    @Override
    public String toString() {
        return "CallLog{" +
                "id='" + id + '\'' +
                ", nativeId='" + nativeId + '\'' +
                ", userId='" + userId + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", contactId='" + contactId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", dateTime='" + dateTime + '\'' +
                ", duration=" + duration +
                ", status=" + status +
                ", type=" + type +
                ", version=" + version +
                '}';
    }
}
