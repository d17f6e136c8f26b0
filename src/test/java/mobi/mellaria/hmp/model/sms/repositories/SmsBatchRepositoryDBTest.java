/*
 * Checks how a stored batch entry is found again from a sent message's number and text. The number
 * can be written in another form, and the text can be a fragment of the stored text. A wrong
 * number, a null number or a non-matching text must give null, and so must a lookup after the
 * entry is deleted.
 */
package mobi.mellaria.hmp.model.sms.repositories;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.mellaria.hmp.model.sms.SmsBatch;
import mobi.mellaria.hmp.repositories.db.TestDatabase;

@RunWith(RobolectricTestRunner.class)
public class SmsBatchRepositoryDBTest {

    @Test
    public void matchesASentMessageToTheServerRequest() {
        SmsBatchRepository repository = new SmsBatchRepositoryDB(TestDatabase.fresh());
        SmsBatch batch = new SmsBatch();
        batch.smsId = "b1";
        batch.phoneNumber = "+33612345678";
        batch.text = "Your friend is at the hotel";
        repository.insert(batch);

        // "06 12 34 56 78" with spaces matches the stored "+33612345678", and "friend is at"
        // matches because it appears inside the stored text.
        assertEquals("b1", repository.get("06 12 34 56 78", "friend is at").smsId);
        // Changing only the last digit is enough to miss, so matching compares the whole number,
        // not a prefix.
        assertNull(repository.get("0612345670", "friend is at"));
        assertNull(repository.get("0612345678", "another text"));
        assertNull(repository.get(null, "friend is at"));

        repository.delete(batch);
        assertNull(repository.get("0612345678", "friend is at"));
    }
}
