/*
 * Rest-day screen that marks its day as finished. onCreate sets the layout and a toolbar with
 * transparent bars, opens the results database, and reads the day number and the last-day flag
 * from the launching Intent. updateProgressInDB then writes 100 percent for that day, may raise
 * the stored level, and returns to the main screen.
 */
package com.jaldarel.thirtydayupperbody.training;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.main_screen.MainActivity;

import app.training.AppActions;
import app.training.ResultsDatabase;

public class TrainingRestActivity extends AppCompatActivity {

    private boolean isLastDay;
    private SharedPreferences prefs;
    int trainingDay;
    /**
     * Blanks the toolbar title and disables the collapsing layout's title. The window flag is
     * needed for the transparent status and navigation bar colors to take effect.
     */
    private void setupToolbar(){
        Toolbar toolbar = findViewById(R.id.toolbarTrainingRest);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CollapsingToolbarLayout circularToolbar = findViewById(R.id.collapse_circle);
        circularToolbar.setTitleEnabled(false);
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.training_rest_layout);
        setupToolbar();
        initData();
        isLastDay = getIntent().getBooleanExtra("is_last_day", false);
    }

    private SQLiteDatabase db;
    private ResultsDatabase dbHelper;
    void initData(){
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        dbHelper = ResultsDatabase.getInstance(this);
        db = dbHelper.getWritableDatabase();
        // Day numbers start at 1, because the course screen sends position+1; 0 is the fallback
        // when the extra is missing.
        trainingDay = getIntent().getIntExtra("training_day", 0);
    }

    public void updateProgressInDB(View view) {
        ContentValues cv = new ContentValues();
        cv.put("percent_done", 100);
        // Only the row whose day column equals trainingDay is changed; the View argument is not
        // read.
        db.update(AppActions.getResultsTableName(this), cv, "day = "+Integer.toString(trainingDay),null);
        // The level steps up once per finished course: 0 becomes 1, 1 becomes 2, and any other
        // stored value is left unchanged.
        if(isLastDay){
            if(prefs.getInt("level",0)==0){
                prefs.edit().putInt("level", 1).apply();
            }else if(prefs.getInt("level",0)==1){
                prefs.edit().putInt("level", 2).apply();
            }
        }
        Intent i = new Intent(this, MainActivity.class);
        // If MainActivity is already in the task, this screen and any screens above it are closed
        // instead of stacking a new copy.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
