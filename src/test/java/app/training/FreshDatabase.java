package app.training;

import java.lang.reflect.Field;

/** Drops the ResultsDatabase singleton, which outlives a Robolectric test, so each test gets its own. */
public final class FreshDatabase {

    public static void reset() throws Exception {
        Field instance = ResultsDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static field makes the next getInstance build a new helper. Renaming the
        // field in ResultsDatabase makes this throw NoSuchFieldException.
        instance.set(null, null);
    }
}
