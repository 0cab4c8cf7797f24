/*
 * Course overview screen listing the 30 days. It loads every row's percent_done from the results
 * table into one shared list, sums them into an overall percentage for the header, and hands the
 * same list to DayListAdapter. onResume reloads the list and the sum in place and refreshes the
 * adapter, so results written by the workout or rest screens show on return. Tapping a day starts
 * either the rest screen or the workout screen, passing the day number and a last-day flag.
 */
package com.jaldarel.thirtydayupperbody.training_course;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.training.TrainingActivity;
import com.jaldarel.thirtydayupperbody.training.TrainingRestActivity;

import java.util.ArrayList;

import app.training.AppActions;
import app.training.ResultsDatabase;

public class TrainingCourseActivity extends AppCompatActivity
implements DayListAdapter.OnDayClickListener{

    private SQLiteDatabase db;
    private ResultsDatabase dbHelper;
    private DayListAdapter adapter;
    private RecyclerView dayList;
    private TextView percentText;
    private TextView titleText;
    private TextView subtitleText;
    private ProgressBar progressBar;
    /**
     * This is the same list object the adapter reads, so it is cleared and refilled rather than
     * replaced.
     */
    private ArrayList percents = new ArrayList();
    /**
     * Thirty days at 100 percent each.
     */
    private int maxProgress = 3000;
    private int progressSum = 0;
    private final int firstIndex = 0;
    private final int weekLength = 7;


    private void loadProgress(){
        // No selection or ordering is given, so percents holds rows in the order the query returns
        // them, and that order becomes the day order on screen.
        Cursor cursor = db.query(AppActions.getResultsTableName(this),
                null,
                null,
                null,
                null,
                null,
                null);
        // An empty table leaves percents and progressSum untouched.
        if (cursor.moveToFirst()) {
            int percentDoneColIndex = cursor.getColumnIndex("percent_done");
            do {
                percents.add(cursor.getInt(percentDoneColIndex));
                progressSum+=cursor.getInt(percentDoneColIndex);
            } while (cursor.moveToNext());
        }
        cursor.close();
    }

    private void updateProgressView(){
        // Integer division truncates: one finished day gives 100*100/3000 = 3%, and fifteen give
        // 1500*100/3000 = 50%.
        String progress = Integer.toString(progressSum*100/maxProgress)+"%";
        percentText.setText(progress);
        progressBar.setProgress(progressSum*100/maxProgress);
        subtitleText.setText(AppActions.getLevelLabel(this));
    }

    @Override
    public void onDayClick(int position) {
        Intent intent;
        // Rest days open the rest screen instead of a workout
        if (position == 3 || position == 7 || position == 11 || position == 15 || position == 22 || position == 27){
            intent = new Intent(TrainingCourseActivity.this, TrainingRestActivity.class);
        }else {
            intent = new Intent(TrainingCourseActivity.this, TrainingActivity.class);
            intent.putExtra("training_mode", 0);
        }
        // Passed one-based, so position 3 is sent as day 4.
        intent.putExtra("training_day", position+1);
        int completedDays = 0;
        for(int i=0;i<percents.size(); i++){
            if((Integer)percents.get(i)==100){
                completedDays++;
            }
        }
        // True when exactly 29 loaded rows are at 100, whichever day is tapped.
        intent.putExtra("is_last_day", completedDays==29);
        startActivity(intent);
    }

    @Override
    public void onBackPressed(){
        // Returns to the parent activity rather than to the previous screen in the back stack.
        NavUtils.navigateUpFromSameTask(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.initial_main_activity);
        // Views come first, then the database, because updateProgressView writes into the views
        // and loadProgress needs db.
        initViews();
        initDb();
        loadProgress();
        String title = getString(R.string.view_title)+" "+AppActions.getLevelLabel(this);
        titleText.setText(title);
        updateProgressView();
        dayList.setHasFixedSize(true);

        LinearLayoutManager llm = new LinearLayoutManager(this);
        dayList.setLayoutManager(llm);

        adapter = new DayListAdapter(this, percents );
        dayList.setAdapter(adapter);
        adapter.setOnDayClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, so clearing here keeps the first load from
        // being counted twice.
        percents.clear();
        progressSum = 0;
        loadProgress();
        updateProgressView();
       if(adapter!=null){
           adapter.notifyDataSetChanged();
       }
    }

    void initDb(){
        dbHelper = ResultsDatabase.getInstance(this);
        db = dbHelper.getWritableDatabase();
    }

    void initViews(){
        Toolbar toolbar = findViewById(R.id.toolbarTraining);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        CollapsingToolbarLayout circularToolbar = findViewById(R.id.collapse_course);
        circularToolbar.setTitleEnabled(false);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dayList = findViewById(R.id.day_list);
        percentText = findViewById(R.id.result_percent_text);
        titleText = findViewById(R.id.title_text);
        subtitleText = findViewById(R.id.subtitle_text);
        progressBar = findViewById(R.id.progress_course);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }
}
