/*
 * Stores SMS batches through the shared SmsBatchDB instance. It finds a batch with SQL LIKE
 * patterns: after normalising the number, it matches rows whose number ends with it and whose text
 * contains the given text.
 */
package mobi.mellaria.hmp.model.sms.repositories;

import android.content.Context;

import mobi.mellaria.hmp.model.sms.SmsBatch;
import mobi.mellaria.hmp.repositories.db.SmsBatchDB;
import mobi.mellaria.hmp.utils.ExceptionsHandler;
import mobi.mellaria.hmp.utils.Logs;
import mobi.mellaria.hmp.utils.PhoneUtils;
import mobi.mellaria.hmp.utils.StringUtils;

public class SmsBatchRepositoryDB implements SmsBatchRepository {

    SmsBatchDB dataSource = null;

    public SmsBatchRepositoryDB(Context context) {
        this.dataSource = SmsBatchDB.getInstance(context);
    }

    @Override
    public SmsBatch get(String phoneNumber, String text) {
        SmsBatch smsBatch = null;

        try {
            // Both values are required. A null or empty one returns null without querying.
            if (StringUtils.isNullOrEmpty(text) || StringUtils.isNullOrEmpty(phoneNumber))
                return smsBatch;

            if (!StringUtils.isNullOrEmpty(phoneNumber))
                phoneNumber = PhoneUtils.strictify(phoneNumber, false);

            if (!StringUtils.isNullOrEmpty(phoneNumber))
                phoneNumber = PhoneUtils.minify(phoneNumber);

            // match any prefix before the number
            if (!StringUtils.isNullOrEmpty(phoneNumber))
                phoneNumber = "%" + phoneNumber; // put the % at the start

            text = "%" + text + "%"; // put the % at both extremities

            Logs.debug("[REPOSITORY][BATCH] search for smsBatch : WHERE phoneNumber LIKE '" + phoneNumber + "' AND text='" + text + "'");
            String[] lookup = {phoneNumber, text};
            // The values go in as bind arguments. The % wildcards come from the strings built
            // above, not from the clause.
            smsBatch = this.dataSource.getWhere("phoneNumber LIKE ? AND text LIKE ?", lookup);
            Logs.debug("[REPOSITORY][BATCH] smsBatch found = " + smsBatch);
        } catch (Exception e) {
            // Failures go to ExceptionsHandler instead of being thrown, so a caller sees a failed
            // lookup the same way as a missing batch.
            ExceptionsHandler.handle(e);
        }
        return smsBatch;
    }

    @Override
    public void insert(SmsBatch smsBatch) {
        this.dataSource.insert(smsBatch);
    }

    @Override
    public void delete(SmsBatch smsBatch) {
        // Rows are removed by the smsId column, so only that field of the argument matters.
        this.dataSource.delete("smsId", smsBatch.smsId);
    }

    @Override
    public void empty() {
        this.dataSource.empty();
    }
}
