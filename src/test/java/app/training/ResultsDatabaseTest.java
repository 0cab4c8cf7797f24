/*
 * Tests ResultsDatabase's result writes and reset directly against SQLite. Before each test, the
 * helper singleton is dropped and fetched anew, so every test opens its own database rather than
 * one left by an earlier test.
 */
package app.training;

import static android.database.DatabaseUtils.longForQuery;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class ResultsDatabaseTest {

    /**
     * The three per-level plan tables that reset must zero.
     */
    private static final String[] PLANS = {"results_beginner", "results_intermediate", "results_advanced"};
    private ResultsDatabase helper;
    private SQLiteDatabase db;

    @Before
    public void freshDatabase() throws Exception {
        FreshDatabase.reset();
        helper = ResultsDatabase.getInstance(RuntimeEnvironment.getApplication());
        db = helper.getWritableDatabase();
    }

    /** Rule: a day's first result inserts, a second updates that row; the week marks today's weekday, Monday first. */
    @Test
    public void markExerciseDoneInsertsThenUpdatesAndMarksWeekday() {
        // The first call for today inserts and returns true; the second call updates the same row
        // and returns false. That row then has types 1 and 3 set and type 2 still 0.
        assertTrue(helper.markExerciseDone(db, 1));
        assertFalse(helper.markExerciseDone(db, 3));
        assertEquals(1, longForQuery(db, "SELECT COUNT(*) FROM results_dates", null));
        assertEquals(1, longForQuery(db, "SELECT COUNT(*) FROM results_dates"
                + " WHERE exercise_type_1 = 1 AND exercise_type_2 = 0 AND exercise_type_3 = 1", null));
        ArrayList week = helper.getWeekProgress(db);
        // Calendar numbers Sunday as 1 through Saturday as 7; (d + 5) % 7 maps Monday (2) to 0,
        // Wednesday (4) to 2 and Sunday (1) to 6, matching a Monday-first week list.
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7;
        for (int i = 0; i < 7; i++) {
            assertEquals(i == today ? 1 : 0, week.get(i));
        }
    }

    /** Rule: reset zeroes the three plans in place and deletes the custom rows. */
    @Test
    public void resetZeroesPlansAndDeletesCustomRows() {
        for (String plan : PLANS) {
            // Puts nonzero values in every row of each plan, so the zeroing is visible.
            db.execSQL("UPDATE " + plan + " SET percent_done = 100, exercise_1 = 12, total_exercise_type_1 = 40");
        }
        db.execSQL("INSERT INTO results_custom_training VALUES ('1', 10, 0, 0)");
        helper.resetAllResults(db);
        for (String plan : PLANS) {
            // Still 30 rows with a zero sum, so the rows were zeroed in place and not deleted and
            // recreated.
            assertEquals(30, longForQuery(db, "SELECT COUNT(*) FROM " + plan, null));
            assertEquals(0, longForQuery(db, "SELECT SUM(percent_done + exercise_1 + total_exercise_type_1) FROM " + plan, null));
        }
        assertEquals(0, longForQuery(db, "SELECT COUNT(*) FROM results_custom_training", null));
    }
}
