/*
 * Resets every database singleton and deletes the database file, so each test starts from an empty
 * schema on the current Robolectric application.
 */
package mobi.mellaria.hmp.repositories.db;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * The helper and table singletons outlive a Robolectric test; fresh() forgets them and deletes the
 * file, so the next getInstance opens an empty database for the current test's application.
 */
public class TestDatabase {

    public static final String NAME = "mobi.mellaria.hmp.repositories.db";

    /**
     * Every class whose static instance field is cleared. A class missing from this list keeps the
     * instance made in an earlier test.
     */
    private static final Class<?>[] SINGLETONS = {
            SQLLiteDB.class, CallLogsDB.class, CallLogSyncDB.class, ContactDB.class, ContactEmailDB.class,
            ContactMergeDB.class, ContactPhoneDB.class, ContactPhotoDB.class, ContactSyncDB.class,
            HmpContactDB.class, SmsBatchDB.class, SmsDB.class, SmsSyncDB.class };

    public static Context fresh() {
        try {
            for (Class<?> type : SINGLETONS) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                // Only the helper is closed, so its connection is released before the file is
                // deleted.
                if (instance.get(null) instanceof SQLLiteDB) {
                    ((SQLLiteDB) instance.get(null)).close();
                }
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Context context = RuntimeEnvironment.getApplication();
        // NAME is the file the helper opens, so deleting it means the next getInstance creates the
        // tables again.
        context.deleteDatabase(NAME);
        return context;
    }
}
