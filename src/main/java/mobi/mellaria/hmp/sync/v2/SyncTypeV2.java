/*
 * Sync modes: HmpNetworkSync treats GET as full reload, DELTA incremental, rejects SEND.
 */
package mobi.mellaria.hmp.sync.v2;

public enum SyncTypeV2 {
    DELTA, SEND, GET
}
