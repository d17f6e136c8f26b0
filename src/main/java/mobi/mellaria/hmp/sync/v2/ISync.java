/*
 * Single entry point that each sync source implements, driven by a SyncTypeV2 mode.
 */
package mobi.mellaria.hmp.sync.v2;

public interface ISync {
    void sync(SyncTypeV2 syncTypeV2);
}
