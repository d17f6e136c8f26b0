/*
 * Checked exception carrying only a message, with no cause attached.
 */
package mobi.mellaria.hmp.sync.v2;

public class SyncException extends Exception {

    public SyncException(String message) {
        super(message);
    }

}
