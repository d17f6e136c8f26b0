package mobi.mellaria.hmp.model.sms;

/**
 * this class represents an sms update, it will be used to synchronize sms operations
 */
public class SmsSync {

    /**
     * The sync repository keeps at most one pending row per smsId.
     */
    public String smsId = null; // id of the sms

    // action performed on the sms
    public Action action;
    public Sms sms = null;

    public static SmsSync create(Sms sms) {
        return action(sms, Action.CREATE);
    }

    public static SmsSync update(Sms sms) {
        return action(sms, Action.UPDATE);
    }

    public static SmsSync delete(Sms sms) {
        return action(sms, Action.DELETE);
    }

    /**
     * Only sms.id is kept, and the sms field stays null. A null sms throws NullPointerException.
     */
    private static SmsSync action(Sms sms, Action action) {
        SmsSync smsSync = new SmsSync();
        smsSync.action = action;
        smsSync.smsId = sms.id;
        return smsSync;
    }

    @Override
    public String toString() {
        return "SmsSync{" +
                "smsId='" + smsId + '\'' +
                ", action=" + action +
                '}';
    }

    public enum Action {
        CREATE, UPDATE, DELETE
    }
}
