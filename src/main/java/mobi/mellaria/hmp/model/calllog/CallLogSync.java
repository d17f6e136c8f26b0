/*
 * Describes one pending change to a call log: each factory stamps a CREATE, UPDATE or DELETE
 * action on a new instance and copies the call log's id, which is the key CallLogSyncRepositoryDB
 * stores it under.
 */
package mobi.mellaria.hmp.model.calllog;

/**
 * Call Log Sync bean
 */
public class CallLogSync {

    public static CallLogSync create(CallLog callLog) {
        return action(callLog, Action.CREATE);
    }

    public static CallLogSync update(CallLog callLog) {
        return action(callLog, Action.UPDATE);
    }

    public static CallLogSync delete(CallLog callLog) {
        return action(callLog, Action.DELETE);
    }

    /**
     * Only the id is copied, so the callLog field is left null.
     */
    private static CallLogSync action(CallLog callLog, Action action) {
        CallLogSync callLogSync = new CallLogSync();
        callLogSync.action = action;
        callLogSync.callLogId = callLog.id;
        return callLogSync;
    }

    public enum Action {
        CREATE, UPDATE, DELETE;
    }

    public Action action;
    public String callLogId = null;
    public CallLog callLog = null;

}
