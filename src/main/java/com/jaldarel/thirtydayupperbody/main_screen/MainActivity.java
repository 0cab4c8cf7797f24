/*
 * Builds the main screen: a drawer menu, a header showing the chosen level, a row of seven day
 * labels for the current week coloured by finished workouts, a weekly-goal counter, and a card
 * list whose clicks open the training course or an exercise-type screen. Preferences and the
 * results database are set up in onCreate before the week view is drawn, because that drawing
 * reads both. Reminder setup passes through a runtime notification permission on newer Android
 * versions and, on the newest, an exact-alarm grant made in system settings. The activity notices
 * that grant in onResume through a shared flag, and only then shows the time picker.
 */
package com.jaldarel.thirtydayupperbody.main_screen;

import android.Manifest;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.training.AppActions;
import app.training.ReminderScheduler;
import app.training.ResultsDatabase;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.navigation.NavigationView;
import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.exercises_type.ExercisesTypeActivity;
import com.jaldarel.thirtydayupperbody.results.ResultsActivity;
import com.jaldarel.thirtydayupperbody.training_course.TrainingCourseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, MainAdapter.OnItemClickListener {
    private TextView levelText;
    private RecyclerView recyclerView;
    /**
     * Passed to requestPermissions and matched again in onRequestPermissionsResult, so only the
     * notification request this activity starts is handled there.
     */
    private final int permissionRequestCode = 101;
    private MainAdapter adapter;
    private SharedPreferences preferences;
    /**
     * Read from the "after_training" intent extra in initDatabase.
     */
    private boolean afterTraining;
    private SQLiteDatabase database;
    private ResultsDatabase dbHelper;
    private TextView progressText;
    /**
     * The seven day-label views in week order from Monday, indexed in parallel with the database
     * week progress and the formatted day numbers.
     */
    private ArrayList dayViews = new ArrayList<>();
    private TextView dayView1, dayView2, dayView3, dayView4, dayView5, dayView6, dayView7;

    /**
     * Set when the user is sent to the exact-alarm settings screen, so that onResume knows to
     * check the grant when the user comes back.
     */
    private boolean awaitingAlarmPermission = false;
    /**
     * Values passed as the "type" extra to ExercisesTypeActivity for cards 1 to 3.
     */
    private final int exerciseTypeOne = 1;
    private final int exerciseTypeTwo = 2;
    private final int exerciseTypeThree = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so that the theme applies to the views created for this
        // activity.
        setTheme(R.style.MainTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Order matters: initViews sets preferences and the day views, and initDatabase opens the
        // database, and updateProgressView needs all of these.
        initViews();
        initDatabase();
        updateProgressView();

        recyclerView.setHasFixedSize(true);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new MainAdapter(this);
        recyclerView.setAdapter(adapter);
        adapter.setItemClickListener(this);
        // The rating prompt appears on every launch until some code stores "isRated" as true.
        if (!preferences.getBoolean("isRated", false)) {
            AppActions.showRateDialog(this);
        }
        initAds();
    }


    /**
     * Gets the shared helper instance, keeps one writable database for the week-progress query,
     * and reads whether the launch came after a training.
     */
    void initDatabase() {
        dbHelper = ResultsDatabase.getInstance(this);
        database = dbHelper.getWritableDatabase();
        afterTraining = getIntent().getBooleanExtra("after_training", false);
    }

    /**
     * Wires the toolbar, drawer toggle and navigation listener, finds the views that the week
     * display uses, and loads the default preferences.
     */
    void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        CollapsingToolbarLayout collapsingToolbar = findViewById(R.id.collapsing_toolbar);
        collapsingToolbar.setTitleEnabled(false);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.main_menu_navigation_drawer_open, R.string.main_menu_navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // The level label sits in the first drawer header, not in the activity layout, so it is
        // looked up through this header view.
        View view = navigationView.getHeaderView(0);
        recyclerView = findViewById(R.id.recycler_view);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        progressText = findViewById(R.id.text_progress);
        dayView1 = findViewById(R.id.text_day_one);
        dayView2 = findViewById(R.id.text_day_two);
        dayView3 = findViewById(R.id.text_day_three);
        dayView4 = findViewById(R.id.text_day_four);
        dayView5 = findViewById(R.id.text_day_five);
        dayView6 = findViewById(R.id.text_day_six);
        dayView7 = findViewById(R.id.text_day_seven);


        levelText = view.findViewById(R.id.text_level);
        levelText.setText(AppActions.getLevelLabel(this));

        //transparent status bar and navbar
        Window w = getWindow();
        // Without this flag the window ignores the status-bar and navigation-bar colours set on
        // the next two lines.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        w.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Draws the current week: each day that the database marks as done gets the green "done"
     * background, and the counter shows finished days against the goal.
     */
    void updateProgressView() {

        ArrayList weekDays = new ArrayList();
        // The German locale makes Monday the first day of the week, so the seven labels run Monday
        // to Sunday whatever the device locale is.
        Calendar cal = Calendar.getInstance(Locale.GERMANY);
        // Moves the calendar back or forward to the first day of the current week, keeping the
        // year and week, and then steps one day at a time. Calendar.add rolls over a month end, so
        // the labels stay correct across it.
        cal.set(Calendar.DAY_OF_WEEK, cal.getFirstDayOfWeek());
        // Only the two-digit day of the month is shown on each label.
        SimpleDateFormat df = new SimpleDateFormat("dd");
        for (int i = 0; i < 7; i++) {
            weekDays.add(df.format(cal.getTime()));
            cal.add(Calendar.DAY_OF_WEEK, 1);
        }
        dayViews.add(dayView1);
        dayViews.add(dayView2);
        dayViews.add(dayView3);
        dayViews.add(dayView4);
        dayViews.add(dayView5);
        dayViews.add(dayView6);
        dayViews.add(dayView7);
        int finishedDays = 0;
        // Entry i is the status of weekday i, and 1 means done. The list must have no more than
        // seven entries, because the labels and views have only seven.
        ArrayList progress = dbHelper.getWeekProgress(database);
        for (int i = 0; i < progress.size(); i++) {
            if ((int) progress.get(i) == 1) {
                ((TextView) dayViews.get(i)).setBackgroundResource(R.drawable.background_day_done);
                ((TextView) dayViews.get(i)).setTextColor(getResources().getColor(R.color.green));
                finishedDays++;
            }
            ((TextView) dayViews.get(i)).setText((CharSequence) weekDays.get(i));
        }
        // The key "target" holds a zero-based index of the goal choice, and the default index 2 is
        // written on first run. The dialog in changeTarget therefore finds the key already
        // present.
        if (preferences.getInt("target", -1) == -1) {
            preferences.edit().putInt("target", 2).apply();
        }
        // The goal shown is the index plus one. With index 2 and 2 finished days the text is "2/3"
        // in grey, and with 3 finished days it turns green.
        String progress_text = Integer.toString(finishedDays) + "/" + Integer.toString(preferences.getInt("target", 2) + 1);
        if (finishedDays >= preferences.getInt("target", 2) + 1) {
            progressText.setTextColor(getResources().getColor(R.color.green));
        } else {
            progressText.setTextColor(getResources().getColor(R.color.darkGrey));
        }
        progressText.setText(progress_text);
    }

    /**
     * The builder is attached to this activity, while the market link and the "apprater"
     * preferences use the given context. Choosing "later" only closes the dialog and stores
     * nothing.
     */
    public void showRateDialog(Context context) {
        new MaterialDialog.Builder(this)
                .title(R.string.main_menu_rate_dialog_title)
                .content(R.string.main_menu_rate_dialog_message)
                .positiveText(R.string.main_menu_rate_dialog_now)
                .negativeText(R.string.main_menu_rate_dialog_later)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Choosing "rate now" opens the market page and stores the current time
                        // under "date_first_launch" in the "apprater" preferences.
                        AppActions.openMarket(context);
                        SharedPreferences pref = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
                        Date dayRateClicked = new Date(System.currentTimeMillis());
                        pref.edit().putLong("date_first_launch", dayRateClicked.getTime()).apply();
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {

                    }
                }).show();
    }

    /**
     * Its View parameter matches the signature of a layout onClick handler. The chosen row index
     * is stored as the new goal index, and the week view is redrawn at once.
     */
    public void changeTarget(View view) {
        new MaterialDialog.Builder(this)
                .title(R.string.main_menu_target_dialog_title)
                .content(R.string.main_menu_target_dialog_message)
                .items(R.array.target)
                .itemsCallbackSingleChoice(preferences.getInt("target", 0), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        preferences.edit().putInt("target", which).apply();
                        updateProgressView();
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .show();
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == R.id.nav_results) {
            startActivity(new Intent(this, ResultsActivity.class));

        } else if (id == R.id.nav_feedback) {
            AppActions.sendFeedbackEmail(this);

        } else if (id == R.id.nav_rate_market) {
            AppActions.openMarket(this);

        } else if (id == R.id.nav_set_reminder) {
            // Android 13 and later need the notification permission checked first. Older versions
            // go straight to the time picker.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                checkAndScheduleReminder();
            } else {
                showReminderTimePicker();
            }

        } else if (id == R.id.nav_rate_app) {
            showRateDialog(this);
        } else if (id == R.id.nav_select_level) {
            showLevelDialog(this);
        }


        // The drawer closes after any menu choice, including ids that none of the branches above
        // match.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * If notifications are not yet allowed, the flow continues in onRequestPermissionsResult. If
     * they are allowed, on Android 14 and later the exact-alarm grant is checked before the picker
     * opens.
     */
    private void checkAndScheduleReminder() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(
                    this,
                    new String[]{Manifest.permission.POST_NOTIFICATIONS},
                    permissionRequestCode);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                if (canScheduleExactAlarms()) {
                    showReminderTimePicker();
                } else {
                    requestExactAlarmPermission();
                }
            } else {
                // Permission already granted, proceed with scheduling
                showReminderTimePicker();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == permissionRequestCode) {
            // An empty result array or a denial ends the flow silently, and the user must pick the
            // menu item again to retry.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                    if (canScheduleExactAlarms()) {
                        showReminderTimePicker();
                    } else {
                        requestExactAlarmPermission();
                    }
                } else {
                    showReminderTimePicker();
                }
            }
        }
    }

    /**
     * Returns false below Android 12, where AlarmManager has no canScheduleExactAlarms. Callers
     * reach this only on Android 14 and later.
     */
    private boolean canScheduleExactAlarms() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            return alarmManager.canScheduleExactAlarms();
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is cleared only once the grant is seen. If the user returns without granting
        // it, every later resume checks again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE
                && awaitingAlarmPermission) {
            if (canScheduleExactAlarms()) {
                showReminderTimePicker();
                awaitingAlarmPermission = false;
            }
        }
    }

    // Request the user to grant exact alarm permission
    private void requestExactAlarmPermission() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
        // The package URI makes the settings screen open on this app's own exact-alarm toggle.
        intent.setData(Uri.parse("package:" + getPackageName()));
        startActivity(intent);
        awaitingAlarmPermission = true;
    }

    /**
     * Opens a 24-hour time picker preset to the current time, then replaces any earlier reminder
     * with one at the chosen hour and minute.
     */
    private void showReminderTimePicker() {
        Calendar mcurrentTime = Calendar.getInstance();
        mcurrentTime.setTimeInMillis(System.currentTimeMillis());
        int hour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
        int minute = mcurrentTime.get(Calendar.MINUTE);

        Context context = this;

        TimePickerDialog mTimePicker = new TimePickerDialog(this, R.style.MyTimePickerDialogTheme, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // "isReminderAdded" defaults to true, so an existing reminder is cancelled even
                // when the key has never been written.
                if (preferences.getBoolean("isReminderAdded", true)) {
                    ReminderScheduler.cancelReminder(context);
                }
                // The calendar starts from now, so only the hour and minute change, and the day
                // and seconds stay at their current values.
                Calendar cal = Calendar.getInstance();
                cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cal.set(Calendar.MINUTE, minute);
                ReminderScheduler.scheduleReminder(context, cal);

                AppActions.showSnackbar(findViewById(R.id.main_content), getString(R.string.main_menu_reminder_snackbar_text), getResources().getColor(R.color.darkGrey));

            }
        }, hour, minute, true);

        mTimePicker.show();
    }

    /**
     * The first choice a user ever makes marks the level as selected by the user and opens the
     * training course straight away. Later choices only store the level, refresh the drawer label
     * and rebind the cards so that card 0 shows the new level.
     */
    private void showLevelDialog(Context context) {
        new MaterialDialog.Builder(this)
                .title(R.string.main_menu_level_selection_dialog_title)
                .items(R.array.level)
                .itemsCallbackSingleChoice(preferences.getInt("level", 0), new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        if (!preferences.getBoolean("isLevelSelectedByUser", false)) {
                            preferences.edit().putInt("level", which).apply();
                            preferences.edit().putBoolean("isLevelSelectedByUser", true).apply();
                            Intent intent = new Intent(MainActivity.this, TrainingCourseActivity.class);
                            startActivity(intent);
                        } else {
                            preferences.edit().putInt("level", which).apply();
                            levelText.setText(AppActions.getLevelLabel(context));
                            adapter.notifyDataSetChanged();
                        }
                        return true;
                    }
                })
                .positiveText(R.string.ok)
                .show();
    }


    @Override
    public void onBackPressed() {
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }


    /**
     * Card 0 needs a user-chosen level. Without one, the level dialog opens instead, and it starts
     * the course itself after a choice. Cards 1 to 3 open the exercise-type screen with the
     * matching type.
     */
    @Override
    public void onItemSelected(int cardPosition) {
        Intent intent = null;
        switch (cardPosition) {
            case 0:
                if (!preferences.getBoolean("isLevelSelectedByUser", false)) {
                    showLevelDialog(this);
                    return;
                }
                intent = new Intent(MainActivity.this, TrainingCourseActivity.class);
                break;
            case 1:
                intent = new Intent(MainActivity.this, ExercisesTypeActivity.class);
                intent.putExtra("type", exerciseTypeOne);
                break;
            case 2:
                intent = new Intent(MainActivity.this, ExercisesTypeActivity.class);
                intent.putExtra("type", exerciseTypeTwo);
                break;
            case 3:
                intent = new Intent(MainActivity.this, ExercisesTypeActivity.class);
                intent.putExtra("type", exerciseTypeThree);
                break;
        }
        startActivity(intent);
    }

    /**
     * Initialises the mobile ads SDK with an empty completion callback and registers the listed
     * device ids as test devices for ad requests.
     */
    private void initAds() {
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });

        // Register test devices for ad requests
        MobileAds.setRequestConfiguration(
                new RequestConfiguration.Builder()
                        .setTestDeviceIds(Arrays.asList("9E1F795D6DCA4E6BF03311B399DCD2CB",
                                "D1F40A1B5EB237F157AD2E0E01934817"))
                        .build());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
}
