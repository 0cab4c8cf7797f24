package com.jaldarel.thirtydayupperbody.results;

import V0.j_2;
import V0.k_2;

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

import app.training.AppActions;
import app.training.ResultsDatabase;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;
import com.jaldarel.thirtydayupperbody.R;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import lecho.lib.hellocharts.view.LineChartView;

public class ResultsActivity extends AppCompatActivity {

    private final byte totalsMode = 0;
    private final byte customMode = 1;

    private String textColor = "#a2a7c4";
    private String color1 = "#4bb0f4";
    private String color2 = "#2cd4a8";
    private String color3 = "#201D30";

    private TextView monthLabel;
    private SimpleDateFormat monthFormat;
    CompactCalendarView calendarView;

    private ResultsDatabase dbHelper;
    private SQLiteDatabase database;

    private LineChartView totalsChart;
    private LineChartView customTrainingChart;
    private LineChartView weightChart;

    private ArrayList totalsType1 = new ArrayList();
    private ArrayList totalsType2 = new ArrayList();
    private ArrayList totalsType3 = new ArrayList();

    private ArrayList customDates = new ArrayList();
    private ArrayList weightDates = new ArrayList();
    private ArrayList unusedList = new ArrayList();
    private ArrayList exerciseDates1 = new ArrayList();
    private ArrayList exerciseDates2 = new ArrayList();
    private ArrayList exerciseDates3 = new ArrayList();
    private ArrayList customType1 = new ArrayList();
    private ArrayList customType2 = new ArrayList();
    private ArrayList customType3 = new ArrayList();
    private ArrayList weights = new ArrayList();

    g1.a_2 interstitialAd;

    private void loadData(String tableName) {

        // Column indexes are looked up once per cursor, before the row loop. Rows are appended in
        // query order, so entries at the same index in the parallel lists come from the same row.
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);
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
            // The stored date is epoch milliseconds. It is formatted as a dd/MM/yyyy label, so
            // customDates lines up index-for-index with customType1..3.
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
                // A date is kept for a type only when that type's flag is exactly 1. Any other
                // value leaves the date out of that type's list.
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
            // weightDates and weights are filled together, so their sizes always match.
            // drawWeightChart depends on this.
            Format format = new SimpleDateFormat("dd/MM/yyyy");
            do {
                weightDates.add(format.format(cursor.getLong(dateIndex)));
                weights.add(cursor.getFloat(weightIndex));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        totalsChart = findViewById(R.id.chart);
        customTrainingChart = findViewById(R.id.chart2);
        weightChart = findViewById(R.id.chart3);
        monthLabel = findViewById(R.id.month);
        calendarView = findViewById(R.id.calendar);

        Window window = this.getWindow();
        Drawable layerDrawable = getResources().getDrawable(R.drawable.bg);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(layerDrawable);
    }

    private void loadInterstitialAd() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isPurchased = prefs.getBoolean("isPurchased", false);

        // Users who have purchased never get an ad loaded, so interstitialAd stays null and back
        // navigation takes the direct path.
        if (isPurchased)
            return;

        g1.a_2.b(this, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new V0.f_2.a_2().c(),
                new g1.b_2() {
                    @Override
                    public void a(k_2 loadError) {
                        // Clearing the field on a load error makes onBackPressed skip the ad.
                        interstitialAd = null;
                    }

                    @Override
                    public void b(Object ad) {
                        onInterstitialLoaded((g1.a_2) ad);
                    }

                    // Keeps the loaded ad and finishes the screen once it is dismissed.
                    public void onInterstitialLoaded(g1.a_2 ad) {
                        interstitialAd = ad;
                        interstitialAd.c(new j_2() {
                            @Override
                            public void a() {
                            }

                            @Override
                            public void b() {
                                // The field is cleared before leaving, so a later back press
                                // cannot reuse an ad that has already been shown.
                                interstitialAd = null;
                                androidx.core.app.j_2.e(ResultsActivity.this);
                            }

                            @Override
                            public void c(V0.a_2 error) {
                                // On this error callback the ad is dropped, so back navigation
                                // falls through to the direct path.
                                interstitialAd = null;
                            }

                            @Override
                            public void d() {
                            }

                            @Override
                            public void e() {
                            }
                        });
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // If an ad was loaded, it is shown first and the screen is left from its dismissal
        // callback. Otherwise the screen is left at once.
        if (interstitialAd != null)
            interstitialAd.e(this);
        else
            androidx.core.app.j_2.e(ResultsActivity.this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_results);

        // Order matters here. setupViews finds calendarView and monthLabel, which setupCalendar
        // configures. setupCalendar also opens the database that loadData queries. Drawing must
        // come after loadData has filled the lists.
        setupViews();
        setupCalendar();
        loadData(AppActions.getResultsTableName(this));

        drawTotalsChart(null, totalsType1, totalsType2, totalsType3, totalsChart, totalsMode);
        drawTotalsChart(customDates, customType1, customType2, customType3, customTrainingChart, customMode);
        // Only the dates flagged for the first exercise type are marked on the calendar.
        addCalendarEvents(exerciseDates1, getResources().getColor(R.color.green));
        drawWeightChart(weightDates, weights);

        loadInterstitialAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow goes through the same path as the back button, so it shows the
        // same ad.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    void addCalendarEvents(ArrayList dates, int color) {
        // Only the last event gets true in the call. All earlier events pass false.
        for (int i = 0; i < dates.size(); i++) {
            U0.a_2 event = new U0.a_2(color, (Long) dates.get(i), "");
            if (i == dates.size()-1)
                calendarView.c(event, true);
            else
                calendarView.c(event, false);
        }
    }

    /**
     * Draws three series on one chart. In mode 0 (totals) the x positions are the indices 0..29,
     * so data1, data2 and data3 must each hold at least 30 entries. In the other mode vData
     * supplies one x label per index, and the data lists must be at least as long as vData.
     */
    void drawTotalsChart(ArrayList vData, ArrayList data1, ArrayList data2, ArrayList data3, LineChartView chart, byte mode) {
        ArrayList list1 = new ArrayList(), list2 = new ArrayList(), list3 = new ArrayList(),
                lineList1 = new ArrayList(), lineList2 = new ArrayList(), lineList3 = new ArrayList(),
                vLabels = new ArrayList();

        // In totals mode a day appears as a point on all three lines only when its first total is
        // non-zero. That way days with no first total leave gaps instead of zero points.
        if (mode == 0) {
            for (int i = 0; i < 30; i++) {
                if (((int) data1.get(i)) != 0) {
                    lineList1.add(new g3.g_2((float) i, (int)data1.get(i)));
                    lineList2.add(new g3.g_2((float) i, (int) data2.get(i)));
                    lineList3.add(new g3.g_2((float) i, (int)data3.get(i)));
                    list1.add((float) ((int) data1.get(i)));
                }
                if (((int) data2.get(i)) != 0)
                    list2.add((float) ((int)data2.get(i)));
                if (((int) data3.get(i)) != 0)
                    list3.add((float) ((int)data3.get(i)));
            }
        } else {
            for (int i = 0; i < vData.size(); i++) {
                vLabels.add(new g3.c_2((float) i).c((String)vData.get(i)));
                lineList1.add(new g3.g_2((float) i, (int)data1.get(i)));
                lineList2.add(new g3.g_2((float) i, (int) data2.get(i)));
                lineList3.add(new g3.g_2((float) i, (int)data3.get(i)));
            }
        }

        List lines = new ArrayList();
        g3.e_2 line = new g3.e_2(lineList1).t(Color.parseColor(color1)).u(true);
        line.s(0);
        line.z(1);
        line.w(true);
        line.x(4);
        line.v(true);
        g3.e_2 line2 = new g3.e_2(lineList2).t(Color.parseColor(color2)).u(true);
        line2.s(0);
        line2.z(1);
        line2.w(true);
        line2.x(4);
        line2.v(true);
        g3.e_2 line3 = new g3.e_2(lineList3).t(Color.parseColor(color3)).u(true);
        line3.s(0);
        line3.z(1);
        line3.w(true);
        line3.x(4);
        line3.v(true);
        lines.add(line);

        g3.b_2 axisX = new g3.b_2();
        g3.b_2 axisY = new g3.b_2().n(true);
        axisX.o(getString(R.string.date));
        axisX.p(Color.parseColor(textColor));
        axisY.p(Color.parseColor(textColor));
        axisY.o(getString(R.string.total_repets));

        g3.f_2 data = new g3.f_2();
        if (mode == 0)
            data.m(axisX);
        else
            data.m(new g3.b_2(vLabels).n(true));
        data.n(axisY);
        data.r(lines);

        // The top value is max + 5, so a highest total of 42 gives 47. Ties still choose the
        // largest value, because equal values fall through to the next comparison.
        g3.j_2 v = new g3.j_2(chart.getMaximumViewport());
        v.n = 0;
        v.m = 30;

        // Leave some headroom above the highest total.
        if (data1.size() == 0 && data2.size() == 0 && data3.size() == 0)
            v.l = 5;
        else {
            if ((int) Collections.max(data1) > (int) Collections.max(data2)) {
                if ((int) Collections.max(data1) > (int) Collections.max(data3))
                    v.l = (int) Collections.max(data1) + 5;
                else
                    v.l = (int) Collections.max(data3) + 5;
            } else {
                if ((int) Collections.max(data2) > (int) Collections.max(data3))
                    v.l = (int) Collections.max(data2) + 5;
                else
                    v.l = (int) Collections.max(data3) + 5;
            }
        }

        chart.setMaximumViewport(v);
        chart.setCurrentViewport(v);
        // Auto-calculation is turned off so the viewport set above stays as it is when data is
        // assigned, instead of being recomputed from the points.
        chart.setViewportCalculationEnabled(false);
        chart.setZoomType(e3.e_2.HORIZONTAL);
        chart.setValueSelectionEnabled(true);
        chart.setLineChartData(data);
    }

    void drawWeightChart(ArrayList vDates, ArrayList vWeights) {
        List values = new ArrayList();
        List xValues = new ArrayList();

        for (int i = 0; i < vDates.size(); i++) {
            xValues.add(new g3.c_2((float) i).c((String) vDates.get(i)));
            values.add(new g3.g_2((float) i, (float)vWeights.get(i)));
        }

        List lines = new ArrayList();
        g3.e_2 line = new g3.e_2(values).t(Color.parseColor(color2)).u(true);
        line.s(0);
        line.z(1);
        line.w(true);
        line.x(4);
        line.v(true);
        lines.add(line);

        g3.f_2 data = new g3.f_2();
        g3.b_2 axisX = new g3.b_2();
        g3.b_2 axisY = new g3.b_2().n(true);
        axisX.o(getString(R.string.date));
        axisY.o(getString(R.string.weight));
        axisX.p(Color.parseColor(textColor));
        axisY.p(Color.parseColor(textColor));
        data.m(new g3.b_2(xValues).n(true));
        data.n(axisY);
        data.r(lines);

        // As with the totals chart, the top is the heaviest weight plus 5, for example 72.5
        // becomes 77.5, or 5 when there are no weights.
        g3.j_2 v = new g3.j_2(weightChart.getMaximumViewport());
        v.n = 0;

        if (vWeights.size() == 0)
            v.l = 5;
        else
            v.l = (float) Collections.max(vWeights) + 5;

        weightChart.setMaximumViewport(v);
        weightChart.setCurrentViewport(v);
        weightChart.setViewportCalculationEnabled(false);
        weightChart.setZoomType(e3.e_2.HORIZONTAL);
        weightChart.setValueSelectionEnabled(true);
        weightChart.setLineChartData(data);
    }


    void setupCalendar() {
        dbHelper = ResultsDatabase.getInstance(this);
        // The database handle kept here is the one loadData reads from.
        database = dbHelper.getWritableDatabase();

        monthFormat = new SimpleDateFormat("MM.yyyy", Locale.getDefault());
        calendarView.setFirstDayOfWeek(Calendar.MONDAY);
        calendarView.e(true);
        calendarView.setUseThreeLetterAbbreviation(true);
        // The month label is refreshed whenever the calendar moves to another month. It is also
        // set once below for the month shown first.
        calendarView.setListener(new CompactCalendarView.CompactCalendarViewListener() {
            @Override
            public void a(Date date) {
                monthLabel.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
            }
            @Override
            public void b(Date date) { }
        });
        monthLabel.setText(monthFormat.format(calendarView.getFirstDayOfCurrentMonth()));
    }

}
