/*
 * Shows a workout results screen with two line charts of exercise repetitions, a weight chart and
 * a calendar marking training days, all read from a local SQLite results database. onCreate finds
 * the views first, then setupCalendar opens the database, then loadData fills the activity's
 * lists, which the chart and calendar methods plot. That order matters because loadData reads the
 * database field and setupCalendar uses the views found in setupViews. Unless a stored purchase
 * flag is set, an interstitial ad loads in the background. Back presses and the toolbar home
 * button show the ad when it is ready, and the screen navigates up after the ad closes or fails to
 * show, or at once when no ad is loaded.
 */
package com.jaldarel.thirtydayupperbody.results;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import app.training.AppActions;
import app.training.ResultsDatabase;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.github.sundeepk.compactcalendarview.domain.Event;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.jaldarel.thirtydayupperbody.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

public class ResultsActivity extends AppCompatActivity {

    /**
     * These two values pick the branch in drawTotalsChart: totalsMode plots a fixed 30-index
     * series, while customMode plots one point per custom training row, labelled with its date.
     */
    private final byte totalsMode = 0;
    private final byte customMode = 1;

    /**
     * Hex colours parsed with Color.parseColor: textColor is for axis text, and color1 to color3
     * draw exercise types 1 to 3 in that order (color2 also draws the weight line).
     */
    private String textColor = "#a2a7c4";
    private String color1 = "#4bb0f4";
    private String color2 = "#2cd4a8";
    private String color3 = "#201D30";

    private TextView monthLabel;
    private SimpleDateFormat monthFormat;
    CompactCalendarView calendarView;

    /**
     * Opened in setupCalendar and queried by loadData, so setupCalendar must run before loadData.
     */
    private ResultsDatabase dbHelper;
    private SQLiteDatabase database;

    private LineChartView totalsChart;
    private LineChartView customTrainingChart;
    private LineChartView weightChart;

    /**
     * Raw lists that loadData fills and the draw methods cast back. The totals and custom type
     * lists hold Integer, customDates and weightDates hold dd/MM/yyyy strings, the exerciseDates
     * lists hold Long milliseconds and weights holds Float; the same index in parallel lists comes
     * from the same row.
     */
    private ArrayList totalsType1 = new ArrayList();
    private ArrayList totalsType2 = new ArrayList();
    private ArrayList totalsType3 = new ArrayList();

    private ArrayList customDates = new ArrayList();
    private ArrayList weightDates = new ArrayList();
    private ArrayList exerciseDates1 = new ArrayList();
    private ArrayList exerciseDates2 = new ArrayList();
    private ArrayList exerciseDates3 = new ArrayList();
    private ArrayList customType1 = new ArrayList();
    private ArrayList customType2 = new ArrayList();
    private ArrayList customType3 = new ArrayList();
    private ArrayList weights = new ArrayList();

    /**
     * Null until an ad loads, and set back to null when loading fails or the ad is dismissed;
     * onBackPressed checks it to choose between showing the ad and leaving.
     */
    InterstitialAd interstitialAd;

    /**
     * Reads four tables in full, with no filter or ordering, and appends each row to the fields.
     * Only the totals table name is passed in; the other three are fixed. Nothing clears the
     * lists, so each series holds one copy of the data only if this runs once.
     */
    private void loadData(String tableName) {

        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
        // moveToFirst returns false on an empty table, which leaves the lists empty while the
        // cursor is still closed.
        if (cursor.moveToFirst()) {
            int totalsIndex1 = cursor.getColumnIndex("total_exercise_type_1");
            int totalsIndex2 = cursor.getColumnIndex("total_exercise_type_2");
            int totalsIndex3 = cursor.getColumnIndex("total_exercise_type_3");
            do {
                totalsType1.add(cursor.getInt(totalsIndex1));
                totalsType2.add(cursor.getInt(totalsIndex2));
                totalsType3.add(cursor.getInt(totalsIndex3));
            } while (cursor.moveToNext());
        }
        cursor.close();

        cursor = database.query("results_custom_training", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int dateIndex = cursor.getColumnIndex("date");
            int typeIndex1 = cursor.getColumnIndex("exercise_type_1");
            int typeIndex2 = cursor.getColumnIndex("exercise_type_2");
            int typeIndex3 = cursor.getColumnIndex("exercise_type_3");
            // DateFormat.format accepts a Number as epoch milliseconds, so the stored long becomes
            // a day/month/year string in the default time zone.
            Format format = new SimpleDateFormat("dd/MM/yyyy");
            do {
                customDates.add(format.format(cursor.getLong(dateIndex)));
                customType1.add(cursor.getInt(typeIndex1));
                customType2.add(cursor.getInt(typeIndex2));
                customType3.add(cursor.getInt(typeIndex3));
            } while (cursor.moveToNext());
        }
        cursor.close();

        cursor = database.query("results_dates", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int dateIndex = cursor.getColumnIndex("milliseconds");
            int typeIndex1 = cursor.getColumnIndex("exercise_type_1");
            int typeIndex2 = cursor.getColumnIndex("exercise_type_2");
            int typeIndex3 = cursor.getColumnIndex("exercise_type_3");
            do {
                // A timestamp counts toward an exercise type only when that type's column equals
                // 1, so one row can add the same date to several lists.
                if (cursor.getInt(typeIndex1) == 1) {
                    exerciseDates1.add(cursor.getLong(dateIndex));
                }
                if (cursor.getInt(typeIndex2) == 1) {
                    exerciseDates2.add(cursor.getLong(dateIndex));
                }
                if (cursor.getInt(typeIndex3) == 1) {
                    exerciseDates3.add(cursor.getLong(dateIndex));
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        cursor = database.query("results_weight", null, null, null, null, null, null);
        if (cursor.moveToFirst()) {
            int dateIndex = cursor.getColumnIndex("date");
            int weightIndex = cursor.getColumnIndex("weight");
            Format format = new SimpleDateFormat("dd/MM/yyyy");
            do {
                weightDates.add(format.format(cursor.getLong(dateIndex)));
                // Stored as Float, so drawWeightChart can cast each entry back to float.
                weights.add(cursor.getFloat(weightIndex));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The empty title hides the default label, and the up arrow it enables reaches
        // onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        totalsChart = findViewById(R.id.chart);
        customTrainingChart = findViewById(R.id.chart2);
        weightChart = findViewById(R.id.chart3);
        monthLabel = findViewById(R.id.month);
        calendarView = findViewById(R.id.calendar);

        Window window = this.getWindow();
        Drawable layerDrawable = getResources().getDrawable(R.drawable.bg);
        // setStatusBarColor only takes effect with FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS, and the
        // transparent bar lets the bg drawable set as the window background show behind it.
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(layerDrawable);
    }

    private void loadInterstitialAd() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // When isPurchased is true no ad is requested, so interstitialAd stays null and back
        // navigates directly.
        boolean isPurchased = prefs.getBoolean("isPurchased", false);

        if (isPurchased)
            return;

        // Loading is asynchronous, and the result arrives in the callbacks below on success or
        // failure.
        InterstitialAd.load(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(),
                new InterstitialAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadError) {
                        // Keeping the field null makes onBackPressed navigate up without an ad.
                        interstitialAd = null;
                    }

                    @Override
                    public void onAdLoaded(InterstitialAd ad) {
                        onInterstitialLoaded(ad);
                    }

                    // Keeps the loaded ad and finishes the screen once it is dismissed.
                    public void onInterstitialLoaded(InterstitialAd ad) {
                        interstitialAd = ad;
                        // The content callback is attached before any show, so dismissal and show
                        // failure both lead to navigation.
                        interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                            @Override
                            public void onAdClicked() {
                            }

                            @Override
                            public void onAdDismissedFullScreenContent() {
                                // Cleared before navigating so the same ad is not shown a second
                                // time.
                                interstitialAd = null;
                                NavUtils.navigateUpFromSameTask(ResultsActivity.this);
                            }

                            @Override
                            public void onAdFailedToShowFullScreenContent(AdError error) {
                                // If the ad fails to show, back navigates at once.
                                onAdDismissedFullScreenContent();
                            }

                            @Override
                            public void onAdImpression() {
                            }

                            @Override
                            public void onAdShowedFullScreenContent() {
                            }
                        });
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // A loaded ad is shown instead of leaving; navigation then happens in the ad's dismiss or
        // failure callback.
        if (interstitialAd != null)
            interstitialAd.show(this);
        else
            NavUtils.navigateUpFromSameTask(ResultsActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        // setupViews must come first because setupCalendar uses calendarView and monthLabel, and
        // setupCalendar must precede loadData because it opens the database.
        setupViews();
        setupCalendar();
        loadData(AppActions.getResultsTableName(this));

        // Passing null for vData works in totalsMode because that branch never reads it.
        drawTotalsChart(null, totalsType1, totalsType2, totalsType3, totalsChart, totalsMode);
        drawTotalsChart(customDates, customType1, customType2, customType3, customTrainingChart, customMode);
        // Only exercise type 1 dates are marked on the calendar, all in green.
        addCalendarEvents(exerciseDates1, getResources().getColor(R.color.green));
        drawWeightChart(weightDates, weights);

        loadInterstitialAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow goes through onBackPressed so it follows the same ad-then-navigate
        // path.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adds one coloured, untitled event per millisecond timestamp in dates; an empty list adds
     * nothing.
     */
    void addCalendarEvents(ArrayList dates, int color) {
        for (int i = 0; i < dates.size(); i++) {
            Event event = new Event(color, (Long) dates.get(i), "");
            // The flag passed to addEvent is true only for the last event, so the view is told to
            // refresh once, after the whole batch.
            if (i == dates.size()-1)
                calendarView.addEvent(event, true);
            else
                calendarView.addEvent(event, false);
        }
    }

    /**
     * Builds three cubic, filled lines for exercise types 1 to 3 and installs them with fixed
     * viewport bounds; mode selects how the x positions and labels are derived.
     */
    void drawTotalsChart(ArrayList vData, ArrayList data1, ArrayList data2, ArrayList data3, LineChartView chart, byte mode) {
        ArrayList list1 = new ArrayList(), list2 = new ArrayList(), list3 = new ArrayList(),
                lineList1 = new ArrayList(), lineList2 = new ArrayList(), lineList3 = new ArrayList(),
                vLabels = new ArrayList();

        // Totals mode reads indices 0 to 29 of all three lists, so each needs at least 30 entries.
        // A day is plotted only when its type 1 value is nonzero, and then all three types are
        // plotted at that x. For example, data1 = [12, 0, 15, ...] gives points at x 0 and 2 only,
        // even if data2 is nonzero at index 1.
        if (mode == totalsMode) {
            for (int i = 0; i < 30; i++) {
                if (((int) data1.get(i)) != 0) {
                    lineList1.add(new PointValue((float) i, (int)data1.get(i)));
                    lineList2.add(new PointValue((float) i, (int) data2.get(i)));
                    lineList3.add(new PointValue((float) i, (int)data3.get(i)));
                    list1.add((float) ((int) data1.get(i)));
                }
                if (((int) data2.get(i)) != 0)
                    list2.add((float) ((int)data2.get(i)));
                if (((int) data3.get(i)) != 0)
                    list3.add((float) ((int)data3.get(i)));
            }
        } else {
            // Custom mode plots each row at x = i and labels it with vData[i], so the data lists
            // must be at least as long as vData.
            for (int i = 0; i < vData.size(); i++) {
                vLabels.add(new AxisValue((float) i).setLabel((String)vData.get(i)));
                lineList1.add(new PointValue((float) i, (int)data1.get(i)));
                lineList2.add(new PointValue((float) i, (int) data2.get(i)));
                lineList3.add(new PointValue((float) i, (int)data3.get(i)));
            }
        }

        List lines = new ArrayList();
        Line line = new Line(lineList1).setColor(Color.parseColor(color1)).setCubic(true);
        // Area transparency 0 with setFilled makes the area under each line use its colour at full
        // transparency per the library's alpha setting, with points of radius 4 drawn on a stroke
        // width of 1.
        line.setAreaTransparency(0);
        line.setStrokeWidth(1);
        line.setHasPoints(true);
        line.setPointRadius(4);
        line.setFilled(true);
        Line line2 = new Line(lineList2).setColor(Color.parseColor(color2)).setCubic(true);
        line2.setAreaTransparency(0);
        line2.setStrokeWidth(1);
        line2.setHasPoints(true);
        line2.setPointRadius(4);
        line2.setFilled(true);
        Line line3 = new Line(lineList3).setColor(Color.parseColor(color3)).setCubic(true);
        line3.setAreaTransparency(0);
        line3.setStrokeWidth(1);
        line3.setHasPoints(true);
        line3.setPointRadius(4);
        line3.setFilled(true);
        lines.add(line);
        lines.add(line2);
        lines.add(line3);

        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        axisX.setName(getString(R.string.date));
        axisX.setTextColor(Color.parseColor(textColor));
        axisY.setTextColor(Color.parseColor(textColor));
        axisY.setName(getString(R.string.total_repets));

        LineChartData data = new LineChartData();
        // In totals mode the bottom axis carries the date name and text colour; in custom mode it
        // is replaced by an axis of the date labels.
        if (mode == totalsMode)
            data.setAxisXBottom(axisX);
        else
            data.setAxisXBottom(new Axis(vLabels).setHasLines(true));
        data.setAxisYLeft(axisY);
        data.setLines(lines);

        Viewport v = new Viewport(chart.getMaximumViewport());
        // The x range is fixed at 0 to 30, matching the 30 day indices of totals mode.
        v.left = 0;
        v.right = 30;

        // Leave some headroom above the highest total.
        if (data1.size() == 0 && data2.size() == 0 && data3.size() == 0)
            v.top = 5;
        else {
            // The top is the largest value across the three lists plus 5. For maxima 40, 55 and
            // 30, 40 is not greater than 55, so the else branch compares 55 with 30 and sets the
            // top to 60. When all three lists are empty, the top is 5.
            if ((int) Collections.max(data1) > (int) Collections.max(data2)) {
                if ((int) Collections.max(data1) > (int) Collections.max(data3))
                    v.top = (int) Collections.max(data1) + 5;
                else
                    v.top = (int) Collections.max(data3) + 5;
            } else {
                if ((int) Collections.max(data2) > (int) Collections.max(data3))
                    v.top = (int) Collections.max(data2) + 5;
                else
                    v.top = (int) Collections.max(data3) + 5;
            }
        }

        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        // Turning off viewport calculation makes the chart keep these bounds instead of
        // recomputing them from the data, while horizontal zoom stays within the maximum viewport
        // set above.
        chart.setViewportCalculationEnabled(false);
        chart.setZoomType(ZoomType.HORIZONTAL);
        chart.setValueSelectionEnabled(true);
        chart.setLineChartData(data);
    }

    /**
     * Plots one weight point per date at x = i, labelled with the date string; vWeights needs at
     * least as many entries as vDates.
     */
    void drawWeightChart(ArrayList vDates, ArrayList vWeights) {
        List values = new ArrayList();
        List xValues = new ArrayList();

        for (int i = 0; i < vDates.size(); i++) {
            xValues.add(new AxisValue((float) i).setLabel((String) vDates.get(i)));
            values.add(new PointValue((float) i, (float)vWeights.get(i)));
        }

        List lines = new ArrayList();
        Line line = new Line(values).setColor(Color.parseColor(color2)).setCubic(true);
        line.setAreaTransparency(0);
        line.setStrokeWidth(1);
        line.setHasPoints(true);
        line.setPointRadius(4);
        line.setFilled(true);
        lines.add(line);

        LineChartData data = new LineChartData();
        Axis axisX = new Axis();
        Axis axisY = new Axis().setHasLines(true);
        axisX.setName(getString(R.string.date));
        axisY.setName(getString(R.string.weight));
        axisX.setTextColor(Color.parseColor(textColor));
        axisY.setTextColor(Color.parseColor(textColor));
        data.setAxisXBottom(new Axis(xValues).setHasLines(true));
        data.setAxisYLeft(axisY);
        data.setLines(lines);

        Viewport v = new Viewport(weightChart.getMaximumViewport());
        v.left = 0;
        v.right = 30;

        // The top adds 5 to the heaviest weight, so a maximum of 72.5 gives 77.5; with no weights
        // the top is 5.
        if (vWeights.size() == 0)
            v.top = 5;
        else
            v.top = (float) Collections.max(vWeights) + 5;

        weightChart.setMaximumViewport(v);
        weightChart.setCurrentViewport(v);
        weightChart.setViewportCalculationEnabled(false);
        weightChart.setZoomType(ZoomType.HORIZONTAL);
        weightChart.setValueSelectionEnabled(true);
        weightChart.setLineChartData(data);
    }


    void setupCalendar() {
        // Opens the shared results database here, which is why onCreate calls this before
        // loadData.
        dbHelper = ResultsDatabase.getInstance(this);
        database = dbHelper.getWritableDatabase();

        monthFormat = new SimpleDateFormat("MM.yyyy", Locale.getDefault());
        // Weeks start on Monday, days from adjacent months are shown, and weekday headers use
        // three letters.
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.displayOtherMonthDays(true);
        calendarView.setUseThreeLetterAbbreviation(true);
        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void onMonthScroll(Date date) {
                // The label is taken from the calendar's current month rather than the date
                // argument, and is formatted as a two-digit month, a dot and a four-digit year.
                monthLabel.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
            }
            @Override
            public void onDayClick(Date date) { }
        });
        // Sets the initial label, because the listener only fires after a scroll.
        monthLabel.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
    }

}
