/*
 * Lets the user pick exercises from a list of 31 and set a repeat count for each. The user then
 * either starts a workout or saves it under a name and starts it. Taps reported by
 * ExercisesTypeAdapter through the listener callbacks keep the TrainingModel's id list and count
 * list in step. The floating button opens the choice dialog only once at least one exercise is
 * picked. Starting, saving-then-starting, back navigation and the saved-workouts button each go
 * through an interstitial ad when one has loaded, and pendingAction tells the ad's dismissal
 * callback where to go next. A saved workout becomes one database row holding the model as JSON.
 */
package com.jaldarel.thirtydayupperbody.exercises_type;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.training.ResultsDatabase;
import model.TrainingModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.training.TrainingActivity;
import com.jaldarel.thirtydayupperbody.training_saved.TrainingSavedActivity;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Receives the adapter's row taps and count changes through OnExerciseChangeListener and turns
 * them into edits of the TrainingModel.
 */
public class ExercisesTypeActivity extends AppCompatActivity implements ExercisesTypeAdapter.OnExerciseChangeListener {

    private RecyclerView recyclerView;
    private ExercisesTypeAdapter adapter;
    /**
     * Raw lists filled in initData; index i in each list describes the row at adapter position i,
     * and exerciseImages holds drawable resource ids boxed as Integers.
     */
    private ArrayList exerciseNames, exerciseDescriptions, exerciseImages;
    /**
     * Holds the chosen exercise ids and their repeat counts as two parallel lists: the count at
     * index k belongs to the id at index k, so every add or remove must touch both lists at the
     * same index.
     */
    private TrainingModel model;
    SharedPreferences preferences;
    private InterstitialAd interstitialAd;
    /**
     * Drawable of the most recently added exercise, stored as the preview of a saved workout;
     * removing an exercise does not change it.
     */
    private int previewImage;

    /**
     * Tells the ad dismissal callback which navigation to run; it starts at 0, the same value as
     * actionBack.
     */
    private int pendingAction;
    private final int actionTraining = 1;
    private final int actionAd = 2;
    private final int actionSaved = 3;
    private final int defaultType = 1;
    private final int defaultCount = 1;
    private final int defaultPreview = 1;
    private int trainingMode = defaultType;
    /**
     * An exercise id is its list position plus idOffset, so position 0 gives id 1 and position 30
     * gives id 31.
     */
    private int idOffset = defaultCount;
    /**
     * Set to true only when the saved-workouts button shows an ad, and passed on to the
     * saved-workouts screen as is_ad_showed.
     */
    private boolean adShowed = false;
    // Режим тренировки
    private final int actionBack = 0;
    private final int levelMax = 2;

    // Показать рекламу, затем начать тренировку
    private void showAdThenStartTraining() {
        // Set before show() so the dismissal callback starts training; with no loaded ad the
        // workout starts at once.
        pendingAction = actionAd;
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            startTrainingActivity();
        }
    }

    // Инициализация рекламы
    private void loadInterstitialAd() {
        // When the purchase flag is set nothing is loaded, interstitialAd stays null, and every
        // action navigates straight to its target.
        if (!preferences.getBoolean("isPurchased", false)) {
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    // Leaving the field null makes each show path fall back to direct navigation.
                    interstitialAd = null;
                }

                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    interstitialAd = ad;
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdClicked() {
                        }

                        @Override
                        public void onAdDismissedFullScreenContent() {
                            // Loading happens only in onCreate, so once this is cleared the ad is
                            // not shown again for this activity instance and later actions
                            // navigate directly.
                            interstitialAd = null;
                            // pendingAction records which button opened the ad, so the matching
                            // navigation runs only after the ad is dismissed.
                            switch(pendingAction) {
                                case actionSaved:
                                    openSavedTrainings();
                                    break;
                                case actionAd:
                                    startTrainingActivity();
                                    break;
                                case actionBack:
                                    NavUtils.navigateUpFromSameTask(ExercisesTypeActivity.this);
                                    break;
                            }
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            // If the ad fails to show, the pending action is carried out at once.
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
    }

    // Сохранение тренировки
    private void saveCustomTraining(String name) {
        // Writes one row with the given name, the current trainingMode, previewImage, and the
        // model serialized by Gson, so the row holds both the id list and the count list; the
        // caller then starts the workout.
        Gson gson = new Gson();

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("type", trainingMode);
        values.put("preview", previewImage);
        values.put("configuration", gson.toJson(model));

        SQLiteDatabase db = ResultsDatabase.getInstance(this).getWritableDatabase();
        db.insert("custom_trainings_config", null, values);
    }

    // Начать тренировку
    private void startTrainingActivity() {
        // The workout screen receives the same trainingMode that came in with this activity and
        // the model as built by the toggle and count callbacks.
        Intent intent = new Intent(ExercisesTypeActivity.this, TrainingActivity.class);
        intent.putExtra("training_mode", trainingMode);
        intent.putExtra("training_model", model);
        startActivity(intent);
    }

    private void initData() {
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Mode comes from the "type" extra and is 1 when the extra is absent; it is later passed
        // on to training and stored with saved workouts.
        trainingMode = getIntent().getIntExtra("type", defaultType);

        // Массив имён упражнений
        exerciseNames = new ArrayList<>(Arrays.asList(
                getString(R.string.exercise_name_1), getString(R.string.exercise_name_2),
                getString(R.string.exercise_name_3), getString(R.string.exercise_name_4),
                getString(R.string.exercise_name_5), getString(R.string.exercise_name_6),
                getString(R.string.exercise_name_7), getString(R.string.exercise_name_8),
                getString(R.string.exercise_name_9), getString(R.string.exercise_name_10),
                getString(R.string.exercise_name_11), getString(R.string.exercise_name_12),
                getString(R.string.exercise_name_13), getString(R.string.exercise_name_14),
                getString(R.string.exercise_name_15), getString(R.string.exercise_name_16),
                getString(R.string.exercise_name_17), getString(R.string.exercise_name_18),
                getString(R.string.exercise_name_19), getString(R.string.exercise_name_20),
                getString(R.string.exercise_name_21), getString(R.string.exercise_name_22),
                getString(R.string.exercise_name_23), getString(R.string.exercise_name_24),
                getString(R.string.exercise_name_25), getString(R.string.exercise_name_26),
                getString(R.string.exercise_name_27), getString(R.string.exercise_name_28),
                getString(R.string.exercise_name_29), getString(R.string.exercise_name_30),
                getString(R.string.exercise_name_31)
        ));

        // Описание
        exerciseDescriptions = new ArrayList<>(Arrays.asList(
                getString(R.string.administrator_exercise_description_1), getString(R.string.administrator_exercise_description_2),
                getString(R.string.administrator_exercise_description_3), getString(R.string.administrator_exercise_description_4),
                getString(R.string.administrator_exercise_description_5), getString(R.string.administrator_exercise_description_6),
                getString(R.string.administrator_exercise_description_7), getString(R.string.administrator_exercise_description_8),
                getString(R.string.administrator_exercise_description_9), getString(R.string.administrator_exercise_description_10),
                getString(R.string.administrator_exercise_description_11), getString(R.string.administrator_exercise_description_12),
                getString(R.string.administrator_exercise_description_13), getString(R.string.administrator_exercise_description_14),
                getString(R.string.administrator_exercise_description_15), getString(R.string.administrator_exercise_description_16),
                getString(R.string.administrator_exercise_description_17), getString(R.string.administrator_exercise_description_18),
                getString(R.string.administrator_exercise_description_19), getString(R.string.administrator_exercise_description_20),
                getString(R.string.administrator_exercise_description_21), getString(R.string.administrator_exercise_description_22),
                getString(R.string.administrator_exercise_description_23), getString(R.string.administrator_exercise_description_24),
                getString(R.string.administrator_exercise_description_25), getString(R.string.administrator_exercise_description_26),
                getString(R.string.administrator_exercise_description_27), getString(R.string.administrator_exercise_description_28),
                getString(R.string.administrator_exercise_description_29), getString(R.string.administrator_exercise_description_30),
                getString(R.string.administrator_exercise_description_31)
        ));

        // Картинки
        exerciseImages = new ArrayList<>(Arrays.asList(
                R.drawable.preview_1, R.drawable.preview_2, R.drawable.preview_3,
                R.drawable.preview_4, R.drawable.preview_5,
                R.drawable.preview_6, R.drawable.preview_7,
                R.drawable.preview_8, R.drawable.preview_9,
                R.drawable.preview_10, R.drawable.preview_11,
                R.drawable.preview_12, R.drawable.preview_13,
                R.drawable.preview_14, R.drawable.preview_15,
                R.drawable.preview_16, R.drawable.preview_17,
                R.drawable.preview_18, R.drawable.preview_19,
                R.drawable.preview_20, R.drawable.preview_21,
                R.drawable.preview_22, R.drawable.preview_23,
                R.drawable.preview_24, R.drawable.preview_25,
                R.drawable.preview_26, R.drawable.preview_27,
                R.drawable.preview_28, R.drawable.preview_29,
                R.drawable.preview_30, R.drawable.preview_31
        ));

        // Each run of initData starts with an empty selection, matching the adapter, whose rows
        // all start unselected.
        idOffset = defaultCount;
        model = new TrainingModel();
        model.setExerciseIds(new ArrayList<>());
        model.setCounts(new ArrayList<>());
    }

    private void initViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        //noinspection ConstantConditions
        getSupportActionBar().setTitle("");
        CollapsingToolbarLayout collapsingToolbarLayout = findViewById(R.id.toolbar_layout);
        collapsingToolbarLayout.setTitleEnabled(false);
        //noinspection ConstantConditions
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recyclerView = findViewById(R.id.rv_exercises);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting or saving needs at least one picked exercise; otherwise only a snackbar
                // is shown and no dialog opens.
                if (model.getExerciseIds().size() > 0) {
                    showStartDialog();
                } else {
                    Snackbar.make(findViewById(R.id.root_view), getString(R.string.cant_start), Snackbar.LENGTH_LONG).show();
                }
            }
        });

        // Статус бар
        Window w = getWindow();
        // This flag must be set for the transparent status and navigation bar colours below to
        // take effect.
        w.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        w.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        w.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * The negative button starts the workout straight away (through the ad path), and the positive
     * button first asks for a name to save it under.
     */
    public void showStartDialog() {
        // Дилог с выбором действия
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_choose_action)
                .content(R.string.dialog_body_choose_action)
                .positiveText(R.string.btn_action_save)
                .negativeText(R.string.btn_action_start_load)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showAdThenStartTraining();
                    }
                })
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        showNameDialog();
                    }
                })
                .show();
    }

    public void showNameDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.dialog_title_name)
                .positiveText(R.string.btn_action_start_load)
                .negativeText(R.string.dialog_body_name)
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("", "", new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // A blank name is replaced by the default name plus a running number: with
                        // a stored counter of 0 the workout is saved as "<default name> 1" and the
                        // counter becomes 1.
                        if (!input.toString().equals("")) {
                            saveCustomTraining(input.toString());
                        } else {
                            int counter = preferences.getInt("custom_training_counter", 0);
                            saveCustomTraining(getString(R.string.default_custom_name) + " " + Integer.toString(counter + 1));
                            preferences.edit().putInt("custom_training_counter", counter + 1).apply();
                        }
                        // Saving does not end the flow; the saved workout is then started through
                        // the same ad path as the plain start button.
                        showAdThenStartTraining();
                    }
                }).show();
    }

    @Override
    public void onBackPressed() {
        // actionBack makes the dismissal callback go up after the ad.
        pendingAction = actionBack;
        // With no loaded ad the activity goes up to its parent at once; otherwise the dismissal
        // callback does it.
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The content view must be set before initViews looks up views, and initViews assigns
        // recyclerView, which is used below.
        setContentView(R.layout.activity_exercise_type);

        // Создание/настройка вьюшек
        initViews();
        // Инициализация списков с данными
        initData();
        // Вид - адаптер - менеджер
        recyclerView.setHasFixedSize(true);
        // initData has already filled the three lists by now, so the adapter is built with their
        // final contents.
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(mLayoutManager);
        adapter = new ExercisesTypeAdapter(exerciseNames, exerciseDescriptions, exerciseImages);
        recyclerView.setAdapter(adapter);
        // Слушатель нажатий для элементов списка
        adapter.setListener(this);

        // Runs after initData because it reads preferences, which initData assigns.
        loadInterstitialAd();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar Up arrow goes through onBackPressed, so it gets the same ad-then-navigate
        // behaviour.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * pendingAction is only changed when an ad will actually be shown; without one the saved list
     * opens directly.
     */
    public void onSavedTrainingsClicked(View view) {
        if (interstitialAd != null) {
            pendingAction = actionSaved;
            interstitialAd.show(ExercisesTypeActivity.this);
            adShowed = true;
        } else {
            openSavedTrainings();
        }
    }

    @Override
    public void onQuantityChanged(int position, int change) {
        // Expects the exercise to be selected already: its id is looked up in the id list, and the
        // count at that same index is shifted by change, for example 10 with change +1 becomes 11.
        int exerciseId = position + idOffset;
        int count = (int) model.getCounts().get(model.getExerciseIds().indexOf(exerciseId));
        model.getCounts().set(model.getExerciseIds().indexOf(exerciseId), count + change);
    }

    @Override
    public void onExerciseToggled(int position, int count) {
        // Tapping a selected exercise removes it and tapping an unselected one adds it with the
        // count the adapter currently shows.
        int id = position + idOffset;
        if (model.getExerciseIds().contains(id)) {
            // The count is removed first because its index is looked up in the id list; removing
            // the id first would make that lookup fail.
            model.getCounts().remove(model.getExerciseIds().indexOf(id));
            model.getExerciseIds().remove(model.getExerciseIds().indexOf(id));
        } else {
            model.getExerciseIds().add(id);
            model.getCounts().add(count);
            // Only additions update the preview, so it always names the last exercise added.
            previewImage = (int) exerciseImages.get(position);
        }
    }

    public void openSavedTrainings() {
        // Passes on whether an ad was shown from the saved-workouts button.
        Intent intent = new Intent(this, TrainingSavedActivity.class);
        intent.putExtra("is_ad_showed", adShowed);
        startActivity(intent);
    }
}
