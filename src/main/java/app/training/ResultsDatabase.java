/*
 * SQLite helper for the resultsDB database: onCreate builds three 30-row plan tables, one per
 * level, plus tables for custom trainings, per-date completion flags and weights. The query
 * methods take an SQLiteDatabase from the caller instead of opening one; markExerciseDone writes
 * today's row in results_dates, getWeekProgress reads the current week back as seven flags, and
 * resetAllResults zeroes the plan tables. getInstance keeps one shared helper.
 */
package app.training;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ResultsDatabase extends SQLiteOpenHelper {

    /**
     * onCreate runs only when the database file is first made, so a schema change reaches existing
     * installs only through a higher version and onUpgrade.
     */
    private static final int DATABASE_VERSION = 1;
    /**
     * These names match the strings AppActions.getResultsTableName returns for levels 0, 1 and 2.
     */
    private static final String TABLE_NAME_BEGINNER = "results_beginner";
    private static final String TABLE_NAME_INTERMEDIATE = "results_intermediate";
    private static final String TABLE_NAME_ADVANCED = "results_advanced";

    /**
     * Shared helper created lazily by getInstance; the public constructor still allows separate
     * instances.
     */
    private static ResultsDatabase instance = null;

    public ResultsDatabase(Context context) {
        super(context, "resultsDB", null, DATABASE_VERSION);
    }

    /**
     * tableName is joined straight into the SQL, so only the constant table names are passed.
     * Besides the day key, every column defaults to 0.
     */
    private void createPlanTable(SQLiteDatabase db, String tableName) {
        db.execSQL("CREATE TABLE " + tableName + " (day INTEGER PRIMARY KEY," +
                "exercise_1 INTEGER DEFAULT 0," +
                "exercise_2 INTEGER DEFAULT 0," +
                "exercise_3 INTEGER DEFAULT 0," +
                "exercise_4 INTEGER DEFAULT 0," +
                "exercise_5 INTEGER DEFAULT 0," +
                "exercise_6 INTEGER DEFAULT 0," +
                "total_exercise_type_1 INTEGER DEFAULT 0," +
                "total_exercise_type_2 INTEGER DEFAULT 0," +
                "total_exercise_type_3 INTEGER DEFAULT 0," +
                "diet INTEGER DEFAULT 0," +
                "weight INTEGER DEFAULT 0," +
                "percent_done INTEGER DEFAULT 0," +
                "calories_burned INTEGER DEFAULT 0" +
                ");");
        // Seeds days 1 to 30 so the plan rows exist before any update targets them by day.
        for (int i = 1; i <= 30; i++) {
            db.execSQL("INSERT INTO " + tableName + "(\"day\") VALUES (" + i + " );");
        }
    }

    //singleton model for instantiating database
    public static synchronized ResultsDatabase getInstance(Context context) {
        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (instance == null) {
            instance = new ResultsDatabase(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Zeroes every column of days 1 to 30 with updates rather than deleting, so the seeded rows
     * stay in place.
     */
    private void resetPlanTable(SQLiteDatabase db, String tableName) {
        Integer zero = 0;
        for (int i = 1; i <= 30; i++) {
            ContentValues percentDone = new ContentValues();
            percentDone.put("exercise_1", zero);
            percentDone.put("exercise_2", zero);
            percentDone.put("exercise_3", zero);
            percentDone.put("exercise_4", zero);
            percentDone.put("exercise_5", zero);
            percentDone.put("exercise_6", zero);
            percentDone.put("total_exercise_type_1", zero);
            percentDone.put("total_exercise_type_2", zero);
            percentDone.put("total_exercise_type_3", zero);
            percentDone.put("diet", zero);
            percentDone.put("weight", zero);
            percentDone.put("percent_done", zero);
            percentDone.put("calories_burned", zero);
            db.update(tableName, percentDone, "day = " + Integer.toString(i), null);
        }
    }

    /**
     * Records today, as a yyyy-MM-dd string in the device's time zone, in results_dates with the
     * column for type set to 1. Returns true only when a new row was inserted; updating an
     * existing row returns false even when it works. Failures are printed and swallowed.
     */
    public boolean markExerciseDone(SQLiteDatabase db, int type) {

        boolean success = false;
        boolean exists = false;
        Calendar calendar = Calendar.getInstance();
        String date = new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
        String rawQuery = "SELECT * FROM results_dates WHERE date ='" + date + "' ";
        try {
            Cursor cursor = db.rawQuery(rawQuery, null);
            if (cursor.moveToFirst()) {
                exists = true;
                while (cursor.moveToNext()) {
                }
            }
            cursor.close();

        } catch (Exception e) {

            e.printStackTrace();
        }

        try {

            ContentValues value = new ContentValues();
            // A type other than 1, 2 or 3 sets no exercise column; an insert then stores only date
            // and milliseconds.
            switch (type) {

                case 1:
                    value.put("exercise_type_1", 1);
                    break;
                case 2:
                    value.put("exercise_type_2", 1);
                    break;
                case 3:
                    value.put("exercise_type_3", 1);
                    break;
            }
            if (!exists) {
                value.put("date", date);
                value.put("milliseconds", calendar.getTimeInMillis());
                success = db.insert("results_dates", null, value) != -1;
            } else {
                // Matching on the date string updates every row stored for today, leaving the
                // other exercise columns as they were.
                db.update("results_dates", value, "date =?", new String[]{date});
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }

    /**
     * Appends one row per call with the current epoch millis as date, so several calls on one day
     * give several rows.
     */
    public void saveWeight(SQLiteDatabase db, String weight) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());

        try {

            ContentValues value = new ContentValues();
            value.put("date", calendar.getTimeInMillis());
            value.put("weight", weight);
            db.insert("results_weight", null, value);

        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    /**
     * Returns seven Integer flags, index 0 for Monday through 6 for Sunday, set to 1 for each day
     * of the current week that has a results_dates row. Example: a row for this week's Wednesday
     * sets index 2.
     */
    public ArrayList getWeekProgress(SQLiteDatabase db) {
        Integer zero = 0;
        List defList = Arrays.asList(new Integer[]{zero, zero, zero, zero, zero, zero, zero});
        ArrayList list = new ArrayList(defList);
        ArrayList dates = new ArrayList();
        // The German locale makes Monday the first day of the week, so setting DAY_OF_WEEK below
        // stays in the current Monday-to-Sunday week.
        Calendar calendar = Calendar.getInstance(Locale.GERMANY);
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        String first = format.format(calendar.getTime());

        calendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
        String end = format.format(calendar.getTime());

        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        for (int i = 0; i < 7; i++) {
            dates.add(format.format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_WEEK, 1);
        }

        // BETWEEN on text works here because zero-padded yyyy-MM-dd strings sort in date order.
        String rawQuery = "SELECT *" +
                "  FROM results_dates WHERE date BETWEEN '" + first + "' AND '" + end + "' ";

        try {
            Cursor cursor = db.rawQuery(rawQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Rows for the same day set the same slot again, so duplicates don't change
                    // the result.
                    if (dates.contains(cursor.getString(cursor.getColumnIndex("date")))) {
                        list.set(dates.indexOf(cursor.getString(cursor.getColumnIndex("date"))), 1);
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }

        return list;
    }

    /**
     * Leaves results_dates, results_weight and custom_trainings_config untouched; only custom
     * training results are deleted outright.
     */
    public void resetAllResults(SQLiteDatabase db) {

        resetPlanTable(db, TABLE_NAME_BEGINNER);
        resetPlanTable(db, TABLE_NAME_INTERMEDIATE);
        resetPlanTable(db, TABLE_NAME_ADVANCED);
        db.delete("results_custom_training", null, null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createPlanTable(db, TABLE_NAME_BEGINNER);
        createPlanTable(db, TABLE_NAME_INTERMEDIATE);
        createPlanTable(db, TABLE_NAME_ADVANCED);
        db.execSQL("CREATE TABLE results_custom_training (date TEXT," +
                "exercise_type_1 INTEGER DEFAULT 0," +
                "exercise_type_2 INTEGER DEFAULT 0," +
                "exercise_type_3 INTEGER DEFAULT 0" +
                ");");

        db.execSQL("CREATE TABLE custom_trainings_config (name TEXT UNIQUE," +
                "type INTEGER," +
                "preview INTEGER," +
                "configuration TEXT" +
                ");");


        db.execSQL("CREATE TABLE results_dates (date TEXT," +
                "milliseconds TEXT," +
                "exercise_type_1 INTEGER DEFAULT 0," +
                "exercise_type_2 INTEGER DEFAULT 0," +
                "exercise_type_3 INTEGER DEFAULT 0" +
                ");");

        db.execSQL("CREATE TABLE results_weight (date TEXT," +
                "weight REAL" +
                ");");

    }

    /**
     * Empty, so a version bump would keep the existing schema unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


}
