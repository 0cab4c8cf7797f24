/*
 * Robolectric tests of the main screen, its drawer actions, the reminder and rating flows, and the
 * AppActions level helpers. setUp drops the database singleton and opens a writable database and
 * the default preferences. The helpers launch the activity as the launcher does, insert trained
 * dates, fire drawer items, choose items in the latest dialog, and read texts and card views.
 */
package com.jaldarel.thirtydayupperbody.main_screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.training.AppActions;
import app.training.ReminderScheduler;
import app.training.FreshDatabase;
import app.training.ResultsDatabase;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.navigation.NavigationView;
import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.training_course.TrainingCourseActivity;
import com.jaldarel.thirtydayupperbody.utils.NotificationPublisher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private Application app;
    private SharedPreferences prefs;
    private SQLiteDatabase db;

    @Before
    public void setUp() throws Exception {
        FreshDatabase.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        db = ResultsDatabase.getInstance(app).getWritableDatabase();
    }

    /**
     * The main looper is drained after setup, so work posted during creation has run before
     * assertions.
     */
    private MainActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    /**
     * Inserts a row with only the date set; LocalDate prints as ISO yyyy-MM-dd.
     */
    private void trained(LocalDate day) {
        db.execSQL("INSERT INTO results_dates (date) VALUES ('" + day + "')");
    }

    /**
     * performIdentifierAction runs the drawer's item handling as a tap would.
     */
    private static void select(MainActivity activity, int itemId) {
        NavigationView nav = activity.findViewById(R.id.nav_view);
        nav.getMenu().performIdentifierAction(itemId, 0);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Picks the item at index and confirms with the positive button. The dialog is returned so its
     * item list can be checked.
     */
    private static MaterialDialog choose(int index) {
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        dialog.setSelectedIndex(index);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the card is not laid out, and the caller then fails.
     */
    private static View card(MainActivity activity, int position) {
        RecyclerView cards = activity.findViewById(R.id.recycler_view);
        return cards.findViewHolderForAdapterPosition(position).itemView;
    }

    private String level(MainActivity activity) {
        return text(((NavigationView) activity.findViewById(R.id.nav_view)).getHeaderView(0), R.id.text_level);
    }

    /** Job 1: toolbar, level in the drawer header, this week from Monday with today marked, counter, two cards, rate prompt until rated. */
    @Test
    public void mainScreenShowsWeekCounterCardsAndRatePrompt() {
        // Level 1 is shown as "Intermediate", in the drawer header and on the first card.
        prefs.edit().putInt("level", 1).apply();
        trained(LocalDate.now());
        MainActivity activity = launch();
        assertNotNull(((Toolbar) activity.findViewById(R.id.toolbar)).getNavigationIcon());
        assertEquals("Intermediate", level(activity));
        int[] days = {R.id.text_day_one, R.id.text_day_two, R.id.text_day_three, R.id.text_day_four,
                R.id.text_day_five, R.id.text_day_six, R.id.text_day_seven};
        // with(MONDAY) gives the Monday of the current week, today included. Each cell shows its
        // day of month in two digits, e.g. 5 as "05".
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        int green = activity.getColor(R.color.green);
        for (int i = 0; i < 7; i++) {
            TextView day = activity.findViewById(days[i]);
            assertEquals(String.format("%02d", monday.plusDays(i).getDayOfMonth()), day.getText().toString());
            // Only today's cell is green.
            assertEquals(monday.plusDays(i).equals(LocalDate.now()), day.getCurrentTextColor() == green);
        }
        // One trained date against the default target shown as 3.
        assertEquals("1/3", text(activity.getWindow().getDecorView(), R.id.text_progress));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals("Intermediate", text(card(activity, 0), R.id.text_card_level));
        assertEquals(activity.getString(R.string.main_menu_merge_type_title), text(card(activity, 1), R.id.text_title));
        // A launch counts one session in the rating prefs; once isRated is true, a second launch
        // leaves the count at 1.
        SharedPreferences rating = app.getSharedPreferences("rating_dialog", Context.MODE_PRIVATE);
        assertEquals(1, rating.getInt("session_count", 0));
        prefs.edit().putBoolean("isRated", true).apply();
        launch();
        assertEquals(1, rating.getInt("session_count", 0));
    }

    /** Job 2: tapping the counter picks a target index k; the counter shows finished/(k+1) and is green only while reached. */
    @Test
    public void weeklyTargetChangesCounter() {
        LocalDate monday = LocalDate.now().with(DayOfWeek.MONDAY);
        trained(monday);
        trained(monday.plusDays(1));
        MainActivity activity = launch();
        TextView counter = activity.findViewById(R.id.text_progress);
        int green = activity.getColor(R.color.green);
        // Two trained dates against 3, so the counter is not green.
        assertEquals("2/3", counter.getText().toString());
        assertNotEquals(green, counter.getCurrentTextColor());
        counter.performClick();
        // The target dialog offers 7 choices. Index 1 is stored as target 1 and shown as 2, so 2/2
        // is reached and green. Index 6 below gives 2/7 in dark grey.
        assertEquals(7, choose(1).getItems().size());
        assertEquals(1, prefs.getInt("target", -1));
        assertEquals("2/2", counter.getText().toString());
        assertEquals(green, counter.getCurrentTextColor());
        counter.performClick();
        choose(6);
        assertEquals("2/7", counter.getText().toString());
        assertEquals(activity.getColor(R.color.darkGrey), counter.getCurrentTextColor());
    }

    /** Job 3: the course card before a level opens the level dialog and then the course; the drawer's later choice relabels. */
    @Test
    public void levelChoiceOpensCourseThenRelabels() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // With no level chosen yet, the course card opens the level dialog first. Picking index 2
        // stores level 2 and the user-chosen flag, then starts the course.
        card(activity, 0).performClick();
        assertEquals("[Beginner, Intermediate, Advanced]", choose(2).getItems().toString());
        assertEquals(2, prefs.getInt("level", -1));
        assertTrue(prefs.getBoolean("isLevelSelectedByUser", false));
        assertEquals(TrainingCourseActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        select(activity, R.id.nav_select_level);
        choose(1);
        // A level chosen from the drawer starts nothing and only relabels the header and the first
        // card.
        assertNull(shadow.getNextStartedActivity());
        assertEquals("Intermediate", level(activity));
        assertEquals("Intermediate", text(card(activity, 0), R.id.text_card_level));
    }

    /** Job 11: set reminder asks for the notification permission, then the picked time arms an exact alarm that posts the notification. */
    @Test
    public void reminderIsScheduledAndPostsNotification() {
        // Allows exact alarms, so the scheduler can arm one.
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        MainActivity activity = launch();
        select(activity, R.id.nav_set_reminder);
        // The drawer item first asks for notification permission; the test grants it and delivers
        // the result as the system would.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // One hour ahead keeps the time in the future, so no next-day shift applies.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.HOUR_OF_DAY, 1);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(at.get(Calendar.HOUR_OF_DAY), at.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, alarm.getWindowLengthMs());
        // A 60 s tolerance because the picker keeps only hour and minute, not seconds.
        assertEquals(at.getTimeInMillis(), alarm.getTriggerAtMs(), 60_000);
        assertEquals(NotificationPublisher.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertTrue(prefs.getBoolean("isReminderAdded", false));
        assertEquals(activity.getString(R.string.main_menu_reminder_snackbar_text),
                text(activity.getWindow().getDecorView(), com.google.android.material.R.id.snackbar_text));

        // Firing the alarm delivers its broadcast to NotificationPublisher, which posts on the
        // reminder channel.
        shadowOf(alarms).fireAlarm(alarm);
        ShadowLooper.idleMainLooper();
        Notification posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("jaldarel_30_day_upper_body_id", posted.getChannelId());
        assertEquals(activity.getString(R.string.app_name), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(activity.getString(R.string.reminder_notification_text), posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Rule: a past reminder time moves to the next day; cancel removes the alarm and clears the flag. */
    @Test
    public void reminderPastTimeMovesToNextDayAndCancelClears() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        Calendar past = Calendar.getInstance();
        past.add(Calendar.HOUR_OF_DAY, -1);
        long was = past.getTimeInMillis();
        // A past time is pushed one day ahead in the passed Calendar itself: 86,400,000 ms is 24
        // h, and the alarm is armed for that new time.
        ReminderScheduler.scheduleReminder(app, past);
        assertEquals(was + 86_400_000L, past.getTimeInMillis());
        assertEquals(past.getTimeInMillis(), shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs());
        // Cancelling clears the flag and leaves no scheduled alarm.
        ReminderScheduler.cancelReminder(app);
        assertFalse(prefs.getBoolean("isReminderAdded", true));
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    /** Job 12: feedback chooser, market link or its toast, and the rate dialog whose "now" opens the market and keeps results. */
    @Test
    public void contactAndStoreLinks() {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        select(activity, R.id.nav_feedback);
        // Feedback is a chooser that wraps an ACTION_SEND mail intent to the feedback address.
        Intent chooser = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"feedback@mail.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));

        select(activity, R.id.nav_rate_market);
        Intent market = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=com.jaldarel.thirtydayupperbody", market.getDataString());

        // Sets a result first, so the test can show that the rate dialog's "now" button leaves
        // results unchanged.
        db.execSQL("UPDATE results_beginner SET percent_done = 50 WHERE day = 3");
        select(activity, R.id.nav_rate_app);
        MaterialDialog rate = (MaterialDialog) ShadowDialog.getLatestDialog();
        rate.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(market.getDataString(), shadow.getNextStartedActivity().getDataString());
        assertEquals(50, DatabaseUtils.longForQuery(db, "SELECT percent_done FROM results_beginner WHERE day = 3", null));
        assertTrue(app.getSharedPreferences("apprater", 0).getLong("date_first_launch", 0) > 0);

        // With activity checking on, a start that no activity resolves fails, so the market item
        // falls back to its toast.
        shadowOf(app).checkActivities(true);
        select(activity, R.id.nav_rate_market);
        assertEquals("Unable to find market app", ShadowToast.getTextOfLatestToast());
    }

    /** Rule: level label and results table for stored levels 0, 1, 2, unknown and absent. */
    @Test
    public void levelLabelAndTableName() {
        // With no level stored, the table name is beginner and nothing is written; getLevelLabel
        // then stores level 0.
        assertEquals("results_beginner", AppActions.getResultsTableName(app));
        assertFalse(prefs.contains("level"));
        assertEquals("Beginner", AppActions.getLevelLabel(app));
        assertEquals(0, prefs.getInt("level", -1));
        // An unknown level such as 7 falls back to Beginner and its table.
        int[] levels = {0, 1, 2, 7};
        String[] labels = {"Beginner", "Intermediate", "Advanced", "Beginner"};
        String[] tables = {"results_beginner", "results_intermediate", "results_advanced", "results_beginner"};
        for (int i = 0; i < levels.length; i++) {
            prefs.edit().putInt("level", levels[i]).apply();
            assertEquals(labels[i], AppActions.getLevelLabel(app));
            assertEquals(tables[i], AppActions.getResultsTableName(app));
        }
    }
}
