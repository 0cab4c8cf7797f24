/*
 * Robolectric tests that seed the results database through ResultsDatabase and raw SQL, then open
 * ResultsActivity and check its three line charts, the calendar of trained days and the month
 * label. Each test starts from an empty state set up by FreshDatabase.reset(). The assertChart
 * helper checks each chart against the seeded numbers: across all four chart checks, the expected
 * top is the largest seeded value plus 5.
 */
package com.jaldarel.thirtydayupperbody.results;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.google.android.material.navigation.NavigationView;
import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.main_screen.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.training.FreshDatabase;
import app.training.ResultsDatabase;
import lecho.lib.hellocharts.view.LineChartView;

@RunWith(RobolectricTestRunner.class)
public class ResultsActivityTest {

    @Before
    public void freshDatabase() throws Exception {
        // Runs before every test, so rows seeded by one test never show up in another test's
        // charts or calendar.
        FreshDatabase.reset();
    }

    /**
     * Checks only the first line of the chart: its number of points, and the maximum viewport top
     * within 0.001. It returns the chart so callers can assert more about it.
     */
    private static LineChartView assertChart(ResultsActivity activity, int id, int points, float top) {
        LineChartView chart = activity.findViewById(id);
        assertEquals(points, chart.getLineChartData().getLines().get(0).getValues().size());
        assertEquals(top, chart.getMaximumViewport().top, 0.001f);
        return chart;
    }

    /** Job 10: the drawer's results item opens the totals and custom charts (three lines each), the weight chart and the calendar of trained days. */
    @Test
    public void resultsShowChartsCalendarAndMonth() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ResultsDatabase helper = ResultsDatabase.getInstance(main);
        SQLiteDatabase db = helper.getWritableDatabase();
        // The UPDATE statements rely on reset having created the day rows, since UPDATE adds no
        // rows. Day 1 holds 20 and day 5 holds 42 plus 7, which gives two points and a top of 42 +
        // 5 = 47.
        db.execSQL("UPDATE results_beginner SET total_exercise_type_1 = 20 WHERE day = 1");
        db.execSQL("UPDATE results_beginner SET total_exercise_type_1 = 42, total_exercise_type_3 = 7 WHERE day = 5");
        long now = System.currentTimeMillis();
        // Two custom rows one day apart (86400000 ms). Their largest value, 33, gives the custom
        // chart's top of 33 + 5 = 38.
        db.execSQL("INSERT INTO results_custom_training VALUES (?, 15, 0, 0), (?, 10, 33, 0)", new Object[]{now - 86400000L, now});
        // Marks a trained day for the calendar; the test then expects exactly one event at now and
        // none two days earlier.
        helper.markExerciseDone(db, 1);
        helper.saveWeight(db, "72.5");
        // The two weights give two points, and the larger one gives a top of 72.5 + 5 = 77.5.
        helper.saveWeight(db, "70");

        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_results, 0);
        // Robolectric records the started intent but does not launch it, so the results screen is
        // built by hand from that intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ResultsActivity.class.getName(), intent.getComponent().getClassName());
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class, intent).setup().get();

        LineChartView totals = assertChart(results, R.id.chart, 2, 47);
        // The x window is fixed at 0..30 even though the data only reaches day 5.
        assertEquals("0.0..30.0", totals.getMaximumViewport().left + ".." + totals.getMaximumViewport().right);
        assertEquals(3, totals.getLineChartData().getLines().size());
        assertEquals(3, assertChart(results, R.id.chart2, 2, 38).getLineChartData().getLines().size());
        assertChart(results, R.id.chart3, 2, 77.5f);
        CompactCalendarView calendar = results.findViewById(R.id.calendar);
        assertEquals(1, calendar.getEvents(now).size());
        assertEquals(0, calendar.getEvents(now - 2 * 86400000L).size());
        assertEquals(new SimpleDateFormat("MM.yyyy").format(new Date()),
                ((TextView) results.findViewById(R.id.month)).getText().toString());
    }

    /** Rule: the weight chart's window spans 30 weigh-ins like the totals charts, not its first four. */
    @Test
    public void weightChartShowsLaterWeighIns() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ResultsDatabase helper = ResultsDatabase.getInstance(main);
        // Saves eight weights, 70 to 77. The expected top is 77 + 5 = 82 with eight points, and
        // the right edge stays at 30.
        for (int i = 0; i < 8; i++) helper.saveWeight(helper.getWritableDatabase(), Integer.toString(70 + i));
        ResultsActivity results = Robolectric.buildActivity(ResultsActivity.class).setup().get();
        assertEquals(30, assertChart(results, R.id.chart3, 8, 82).getMaximumViewport().right, 0.001f);
    }
}
