package mobi.mellaria.hmp.repositories;

import static org.junit.Assert.assertNotNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import mobi.mellaria.hmp.repositories.db.SQLLiteDB;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void opens() {
        assertNotNull(SQLLiteDB.getInstance(RuntimeEnvironment.getApplication()).getDatabase());
    }
}
