/*
 * Robolectric tests that drive the training flow screen by screen: the course list, rest days, a
 * day's workout with its timers, the end screen and the plan choice by level. Each test resets the
 * database, seeds preferences and percent_done values, builds each activity from the intent the
 * previous screen started, and advances the main looper clock so timers fire. Stored results are
 * read back with raw queries on results_beginner and results_dates, and the level is read from the
 * default shared preferences.
 */
package com.jaldarel.thirtydayupperbody.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.main_screen.MainActivity;
import com.jaldarel.thirtydayupperbody.training_course.TrainingCourseActivity;
import com.jaldarel.thirtydayupperbody.training_end.EndTrainingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import app.training.FreshDatabase;
import app.training.ResultsDatabase;
import app.training.TrainingRepository;

@RunWith(RobolectricTestRunner.class)
public class TrainingFlowTest {

    /**
     * Application context shared by the preferences, the database helper and the intents built in
     * the tests.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private SharedPreferences prefs;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        FreshDatabase.reset();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Writable handle from the ResultsDatabase singleton, fetched after reset so it sees the
        // fresh tables. setPercent and column both use it.
        db = ResultsDatabase.getInstance(app).getWritableDatabase();
    }

    /** Job 4: the course card opens the course with title, percent, bar, marked rows; rows open days. */
    @Test
    public void courseShowsProgressAndOpensDays() {
        // Level 1 selects the intermediate table, which is why the percents below go to
        // results_intermediate.
        prefs.edit().putBoolean("isLevelSelectedByUser", true).putInt("level", 1).commit();
        setPercent("results_intermediate", 1, 100);
        setPercent("results_intermediate", 2, 100);
        // The stored percents add up to 100 + 100 + 50 = 250 of a possible 3000, about 8.3, which
        // the screen shows as "8%" with a bar value of 8.
        setPercent("results_intermediate", 3, 50);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.findViewById(R.id.recycler_view), 0).performClick();
        TrainingCourseActivity course = Robolectric.buildActivity(TrainingCourseActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("Course: Intermediate", text(course, R.id.title_text));
        assertEquals("8%", text(course, R.id.result_percent_text));
        assertEquals(8, ((ProgressBar) course.findViewById(R.id.progress_course)).getProgress());
        RecyclerView days = course.findViewById(R.id.day_list);
        assertEquals(30, days.getAdapter().getItemCount());
        for (int p = 0; p < 30; p++) {
            ImageView icon = row(days, p).findViewById(R.id.photo_exercise);
            // Fully done days 1 and 2 get the check icon. Day 3 at 50 gets none, the listed day
            // numbers get the star, and every other day has no drawable, which is compared as 0.
            int want = p < 2 ? R.drawable.ic_check_day
                    : Arrays.asList(4, 8, 12, 16, 23, 28).contains(p + 1) ? R.drawable.ic_star_day : 0;
            assertEquals("day " + (p + 1), want,
                    icon.getDrawable() == null ? 0 : shadowOf(icon.getDrawable()).getCreatedFromResId());
        }
        row(days, 1).performClick();
        Intent day2 = shadowOf(course).getNextStartedActivity();
        assertEquals(TrainingActivity.class.getName(), day2.getComponent().getClassName());
        assertEquals(2, day2.getIntExtra("training_day", 0));
        assertEquals(0, day2.getIntExtra("training_mode", -1));
        assertFalse(day2.getBooleanExtra("is_last_day", true));
        // Position 3 is day 4, a star day, and it opens the rest screen instead of a workout.
        row(days, 3).performClick();
        assertEquals(TrainingRestActivity.class.getName(),
                shadowOf(course).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 5: the rest day opened as the 30th done day completes it, raises the level, goes home. */
    @Test
    public void restDayCompletesDayRaisesLevelAndGoesHome() {
        for (int d = 1; d <= 30; d++) {
            // Every day except 28 is done, so opening day 28 makes it the last day left.
            if (d != 28) setPercent("results_beginner", d, 100);
        }
        Intent rest = openDay(28);
        assertTrue(rest.getBooleanExtra("is_last_day", false));
        TrainingRestActivity activity = Robolectric.buildActivity(TrainingRestActivity.class, rest).setup().get();
        // Clicks the first Button found in the window tree. The test then expects day 28 at 100,
        // the level raised from 0 to 1, and a return home with CLEAR_TOP set.
        find(activity.getWindow().getDecorView(), Button.class).performClick();
        assertEquals(100, column("percent_done", 28));
        assertEquals(1, prefs.getInt("level", 0));
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    /** Job 6: day 1 shows its list and banner, runs all six exercises storing each, then opens the end screen. */
    @Test
    public void dayWorkoutRunsToEndScreen() {
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class, openDay(1)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals(6, dialogRows(activity));
        assertEquals(app.getString(R.string.exercise_name_1), text(activity, R.id.exerciseNameText));
        View banner = activity.findViewById(R.id.bannerImage);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        // The first banner click is only recorded. After checkActivities(true), Robolectric
        // requires a resolvable activity, so the second click finds no market app and shows the
        // toast.
        assertEquals("market", shadowOf(activity).getNextStartedActivity().getData().getScheme());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        banner.performClick();
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
        Button action = activity.findViewById(R.id.actionButton);
        action.performClick();
        int[] counts = {6, 8, 6, 8, 6, 8};
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        for (int n = 1; n <= 6; n++) {
            // Waits up to 100 simulated seconds for the exercise count to appear, because each
            // exercise stores its count only when its timer finishes.
            for (int s = 0; s < 100 && column("exercise_" + n, 1) == 0; s++) idle(1);
            assertEquals(counts[n - 1], column("exercise_" + n, 1));
            // The stored percent rises 15, 30, 45, 60, 75 and then jumps to 100 after exercise 6.
            // At every step exactly one row holds today's date, so repeated exercises add no
            // duplicate dates.
            assertEquals(n * 15 + (n == 6 ? 10 : 0), column("percent_done", 1));
            assertEquals(1, DatabaseUtils.queryNumEntries(db, "results_dates", "date = ?", new String[]{today}));
        }
        assertEquals(app.getString(R.string.finish), action.getText().toString());
        action.performClick();
        Intent end = shadowOf(activity).getNextStartedActivity();
        assertEquals(EndTrainingActivity.class.getName(), end.getComponent().getClassName());
        // The first total is the sum of the six counts: 6 + 8 + 6 + 8 + 6 + 8 = 42.
        assertEquals(42, end.getIntExtra("total_exercise_type_1", 0));
        assertEquals("05:18", end.getStringExtra("resultTime"));
    }

    /** Job 7: the end screen shows time and score, saves the typed weight and goes home. */
    @Test
    public void endScreenShowsScoreAndSavesWeight() {
        Intent intent = new Intent(app, EndTrainingActivity.class).putExtra("total_exercise_type_1", 10)
                .putExtra("total_exercise_type_2", 5).putExtra("total_exercise_type_3", 0)
                .putExtra("resultTime", "05:18");
        EndTrainingActivity end = Robolectric.buildActivity(EndTrainingActivity.class, intent).setup().get();
        assertEquals("05:18", text(end, R.id.result_time_text));
        // The score is checked only after three simulated seconds. The expected "15" equals 10 + 5
        // + 0 from the three totals.
        idle(3);
        assertEquals("15", text(end, R.id.result_points_text));
        ((EditText) end.findViewById(R.id.name_edit)).setText("72.5");
        find(end.getWindow().getDecorView(), Button.class).performClick();
        Cursor c = db.rawQuery("SELECT weight FROM results_weight", null);
        assertTrue(c.moveToFirst());
        assertEquals(72.5, c.getDouble(0), 0.001);
        c.close();
        Intent home = shadowOf(end).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The home intent carries after_training set to true.
        assertTrue(home.getBooleanExtra("after_training", false));
    }

    /** Rule: a day stored at 75 resumes at exercise 6; finishing it as the last day raises the level. */
    @Test
    public void workoutResumesFromPercentAndLastDayRaisesLevel() {
        for (int d = 1; d <= 29; d++) setPercent("results_beginner", d, 100);
        // 75 is the percent stored after exercise 5 in the day-1 run, so the workout resumes at
        // exercise 6 with a one-row list.
        setPercent("results_beginner", 30, 75);
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class, openDay(30)).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Exercise 6", text(activity, R.id.textExercise));
        assertEquals(1, dialogRows(activity));
        Button action = activity.findViewById(R.id.actionButton);
        action.performClick();
        // Ninety seconds finish exercise 6, which stores 100 while exercise_5 stays 0. The level
        // only rises on the next click, the finish click.
        idle(90);
        assertEquals(100, column("percent_done", 30));
        assertEquals(0, column("exercise_5", 30));
        assertEquals(0, prefs.getInt("level", 0));
        action.performClick();
        assertEquals(1, prefs.getInt("level", 0));
        // The end screen's first total counts only what this session did, which here is exercise
        // 6's count.
        assertEquals(column("exercise_6", 30),
                shadowOf(activity).getNextStartedActivity().getIntExtra("total_exercise_type_1", 0));
    }

    /** Rule: pausing mid-exercise stops the timers; resuming counts down from the time really left. */
    @Test
    public void pauseStopsTimersAndKeepsTimeLeft() {
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class, openDay(1)).setup().get();
        Button action = activity.findViewById(R.id.actionButton);
        action.performClick();
        // Pauses 11 seconds into the run. The two texts are then captured and must not change
        // during 60 more seconds, and nothing may be stored.
        idle(11);
        action.performClick();
        assertEquals(app.getString(R.string.continue_string), action.getText().toString());
        String time = text(activity, R.id.timeText);
        String left = text(activity, R.id.countdownText);
        idle(60);
        assertEquals(time, text(activity, R.id.timeText));
        assertEquals(left, text(activity, R.id.countdownText));
        assertEquals(0, column("exercise_1", 1));
        action.performClick();
        ShadowLooper.idleMainLooper();
        String resumed = text(activity, R.id.timeText);
        // Parses the time text as mm:ss. The expected value is 150 + 40 * 4 + 30 = 340 seconds,
        // with one second of tolerance.
        int seconds = Integer.parseInt(resumed.substring(0, 2)) * 60 + Integer.parseInt(resumed.substring(3));
        assertEquals(150 + (42 - 2) * 4 + 6 * 5, seconds, 1);
    }

    /** Rule: with sound off "Get ready" beeps nothing; leaving during it stores no exercise and no trained date. */
    @Test
    public void getReadyWithSoundOffIsSilentAndBackStoresNothing() {
        prefs.edit().putBoolean("sound_off", true).commit();
        TrainingActivity activity = Robolectric.buildActivity(TrainingActivity.class, openDay(2)).setup().get();
        ((Button) activity.findViewById(R.id.actionButton)).performClick();
        idle(2);
        // Reads the private soundPool field through reflection, and then the shadow's list of
        // played sounds, which must stay empty while sound_off is set.
        SoundPool sounds = ReflectionHelpers.getField(activity, "soundPool");
        assertTrue(ReflectionHelpers.<List<?>>getField(shadowOf(sounds), "playedSounds").isEmpty());
        // Leaving during "Get ready" and idling 30 seconds must not store an exercise count, a
        // percent or any row in results_dates.
        activity.onBackPressed();
        idle(30);
        assertEquals(0, column("exercise_1", 2));
        assertEquals(0, column("percent_done", 2));
        assertEquals(0, DatabaseUtils.queryNumEntries(db, "results_dates"));
    }

    /** Rule: TrainingRepository reads the plan of the stored level. */
    @Test
    public void repositoryChoosesPlanByLevel() {
        TrainingRepository repository = new TrainingRepository(app);
        // With no level stored, the beginner plan's first day uses ids 1 to 6.
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6), repository.getTrainingDay(0).getExerciseIds());
        // The level is changed after the repository was built, and the next call returns ids 11 to
        // 16, so the repository reads the stored level on each call.
        prefs.edit().putInt("level", 1).commit();
        assertEquals(Arrays.asList(11, 12, 13, 14, 15, 16), repository.getTrainingDay(0).getExerciseIds());
    }

    /**
     * Builds a fresh course screen, which uses the level currently in the preferences. It clicks
     * the row for the given day, 1-based, and returns the intent that click started.
     */
    private Intent openDay(int day) {
        TrainingCourseActivity course = Robolectric.buildActivity(TrainingCourseActivity.class).setup().get();
        row(course.findViewById(R.id.day_list), day - 1).performClick();
        return shadowOf(course).getNextStartedActivity();
    }

    private static View row(RecyclerView list, int position) {
        int w = View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY);
        // Lays the list out 20000 pixels tall so that all 30 rows get bound.
        // findViewHolderForAdapterPosition returns null for rows that are not laid out.
        list.measure(w, View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int dialogRows(Activity activity) {
        // Finds the exercise-list dialog by the tag "dialog" in the framework fragment manager,
        // then counts its adapter's rows.
        DialogFragment dialog = (DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog");
        RecyclerView list = dialog.getDialog().findViewById(R.id.day_exercise_list);
        return list.getAdapter().getItemCount();
    }

    /**
     * A depth-first search that returns the first view of the given type in tree order, or null if
     * there is none.
     */
    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void idle(int seconds) {
        // Advances the main looper clock one second at a time for the given number of seconds,
        // running every task that falls due.
        for (int i = 0; i < seconds; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void setPercent(String table, int day, int percent) {
        ContentValues values = new ContentValues();
        values.put("percent_done", percent);
        // Sets only percent_done on an existing day row. If the row is missing, nothing changes.
        db.update(table, values, "day = " + day, null);
    }

    private int column(String name, int day) {
        // Always reads results_beginner, whatever the stored level. The day row must exist,
        // because the result of moveToFirst is not checked before reading.
        Cursor c = db.rawQuery("SELECT " + name + " FROM results_beginner WHERE day = " + day, null);
        c.moveToFirst();
        int value = c.getInt(0);
        c.close();
        return value;
    }
}
