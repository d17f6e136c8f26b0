/*
 * Three sync modes; values() and ordinal() follow this declared order.
 */
package mobi.mellaria.hmp.model;

public enum SyncType {
    SYNC_FULL,
    SYNC_DELTAS,
    SYNC_DELTAS_FULL
}
