/*
 * Runs one timed upper-body workout session, either a day of the program (mode 0) or a custom
 * session (modes 1 to 3), reading what to run from the launching intent and the results database.
 * The action button starts an overall countdown and a five-second get-ready countdown. The
 * get-ready starts an exercise timer that counts one repetition every four seconds with
 * alternating images and sounds. When that timer ends it saves progress and starts a 30-second
 * break animation, whose end starts the next get-ready. The fields currentExercise, repsDone,
 * breakCount, totalMillis and the paused, finishing and animating flags are shared by these timer
 * and animation callbacks and tie the chain together. After the last exercise the button shows an
 * interstitial ad, if one is loaded, and then the end screen with the totals.
 */
package com.jaldarel.thirtydayupperbody.training;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.NavUtils;

import app.training.AppActions;
import app.training.ResultsDatabase;
import app.training.TrainingRepository;
import model.TrainingModel;

import com.bumptech.glide.Glide;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.natasa.progressviews.CircleProgressBar;
import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.training_end.EndTrainingActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Expects the extras training_day and training_mode, plus training_model when the mode is not 0,
 * and optionally is_last_day; mode 0 also reads the stored row for that day and the repository
 * entry at index day - 1.
 */
public class TrainingActivity extends AppCompatActivity {
    /**
     * True only between the start and the end or cancel of the break animation; pauseSession uses
     * it to tell whether a break is running.
     */
    private boolean animating;
    /**
     * Resume marker read from the day row: it grows by 15 for each finished exercise up to 75, and
     * becomes 100 once the day is complete.
     */
    private int percentDone;
    /**
     * 1-based position in exerciseIds, used minus one as the index into exerciseIds and repCounts;
     * it goes past the list size when the last exercise is done, which switches the button to its
     * finishing path.
     */
    private int currentExercise = 1;
    private boolean isLastDay;
    private boolean soundOff;
    private int day;
    private int tickCount;
    private TrainingModel trainingModel;
    private ArrayList sets;
    private ArrayList repCounts;
    private ArrayList exerciseIds;
    private ArrayList exerciseNames;
    private ImageView exerciseImage;
    private ImageView bannerImage;
    private SoundPool soundPool;
    private TextView titleText;
    private TextView countdownText;
    private TextView statusText;
    private TextView exerciseNameText;
    private TextView timeText;
    Button actionButton;
    private CircleProgressBar progressBar;
    private ValueAnimator progressAnimator;
    private CountDownTimer workoutTimer;
    private CountDownTimer exerciseTimer;
    private CountDownTimer countdownTimer;
    /**
     * Text of the date column of today's custom row, spliced into the where clause of the custom
     * update.
     */
    private String resultDate;
    private SharedPreferences prefs;
    InterstitialAd interstitialAd;
    /**
     * Read once from preferences and used for both the house banner image and the store page
     * opened from it.
     */
    private int bannerType;

    private MediaPlayer mediaPlayer;
    /**
     * Set by the action button; the end of a break checks it before starting the next get-ready.
     */
    private boolean paused;
    /**
     * Set on back press so that a break ending starts nothing new and the interstitial callbacks
     * close the activity instead of opening the end screen.
     */
    private boolean finishing;
    /**
     * Repetitions of the current exercise counted so far; pausing and resuming subtract it so the
     * resumed exercise runs only the repetitions left.
     */
    private int repsDone;
    private final int exerciseSeconds = 30;
    /**
     * Remaining session time without the five-second get-ready periods, which are added each time
     * the workout timer is started.
     */
    private int totalMillis;
    /**
     * Number of 30-second breaks still ahead; each break takes one off when its animation starts.
     */
    private int breakCount;
    /**
     * Replaced by showExercise with the current exercise's repetition count before any counting
     * happens.
     */
    private int repsTarget = 25;
    /**
     * Running totals written to the database: in mode 0 the day row's stored totals, in custom
     * modes the totals of today's custom row.
     */
    private int type1Total = 0;
    private int type2Total = 0;
    private int type3Total = 0;
    /**
     * Counted only on program days and only for this run, so the end screen sees what this session
     * added.
     */
    private int sessionType1 = 0;
    private int sessionType2 = 0;
    private int sessionType3 = 0;
    /**
     * Get-ready beeps left; reset to 4 when each get-ready finishes.
     */
    private int beepCount = 4;
    /**
     * Planned session duration as mm:ss, set once by the first computeTotalTime call and passed to
     * the end screen.
     */
    private String resultTime;
    private boolean timeFormatted;
    /**
     * 0 for a program day; for custom sessions 1 and 2 select the type 1 and type 2 totals, and
     * any other value selects type 3.
     */
    private int trainingMode;
    private final int[] repTable = {16, 18, 10, 14, 10, 10, 12, 10, 14, 16};

    /**
     * Order set by loadSounds: succeed, complete, beep 1, beep 2.
     */
    private int[] soundIds;

    private ResultsDatabase dbHelper;
    /**
     * Opened in readIntentData and reassigned in loadDayResults; the save methods and
     * hasTodayResult use whatever handle it holds.
     */
    private SQLiteDatabase database;

    // Tick 2 shows the second pose and counts a repeat, tick 4 shows the first pose again and restarts the cycle
    private boolean handleTick(int timerTick, int[] exerciseImages) {
        // The caller increments its counter before each call and resets it to 0 when this returns
        // true, so the values run 2, 3, 4, then 1, 2, 3, 4 again: a repetition is counted on the
        // first tick and then on every fourth tick, four seconds apart at the one-second interval.
        if (timerTick == 2) {
            repsDone++;
            // With repsTarget 10, the tenth repetition shows 0 and sets repsDone back to 0, so the
            // count does not carry into the next exercise.
            if (repsDone <= repsTarget) {
                countdownText.setText(Integer.toString(repsTarget - repsDone));
                if (repsDone == repsTarget) {
                    repsDone = 0;
                }
            }
            Glide.with(getApplicationContext())
                    .load(exerciseImages[1])
                    .into(exerciseImage);
            if (!soundOff) {
                soundPool.play(soundIds[0], 1.0f, 1.0f, 0, 0, 1.0f);
            }
            return false;
        }
        if (timerTick == 4) {
            Glide.with(getApplicationContext())
                    .load(exerciseImages[0])
                    .into(exerciseImage);
            if (!soundOff) {
                soundPool.play(soundIds[1], 1.0f, 1.0f, 0, 0, 1.0f);
            }
            return true;
        }
        return false;
    }

    private int[] getSessionTotals() {
        // Program days report only what this run added; custom sessions report the running totals
        // of today's row, which include sessions saved earlier on the same day.
        if (trainingMode == 0) {
            return new int[]{sessionType1, sessionType2, sessionType3};
        }
        return new int[]{type1Total, type2Total, type3Total};
    }

    private final int stepIdle = 0;
    private final int stepRest = 1;
    private final int stepWork = 2;
    private final int stepDone = 3;

    private final int kindOne = 1;
    private final int kindTwo = 2;
    private final int kindThree = 3;


    private void initMediaPlayer() {
        // MediaPlayer.create returns null when creation fails, which is why each use of the player
        // checks for null first.
        mediaPlayer = MediaPlayer.create(this, R.raw.bkg_music);
    }

    /**
     * Reads the rows for the current day from the given table; each row appends its six
     * per-exercise counts to the returned list, and the resume marker and the three totals are
     * taken from the last row read. With no row the list is empty and the fields keep their
     * previous values.
     */
    private ArrayList loadDayResults(String tableName) {
        ArrayList array = new ArrayList();
        // Reassigns the shared handle that saveExerciseProgress and hasTodayResult use later.
        database = dbHelper.getWritableDatabase();
        Cursor cursor = database.query(
                tableName,
                null,
                ("day = " + Integer.toString(day)),
                null,
                null,
                null,
                null
        );
        if (cursor.moveToFirst()) {
            //Progress
            int ex1Index = cursor.getColumnIndex("exercise_1");
            int ex2Index = cursor.getColumnIndex("exercise_2");
            int ex3Index = cursor.getColumnIndex("exercise_3");
            int ex4Index = cursor.getColumnIndex("exercise_4");
            int ex5Index = cursor.getColumnIndex("exercise_5");
            int ex6Index = cursor.getColumnIndex("exercise_6");
            int tot1Index = cursor.getColumnIndex("total_exercise_type_1");
            int tot2Index = cursor.getColumnIndex("total_exercise_type_2");
            int tot3Index = cursor.getColumnIndex("total_exercise_type_3");
            int percentDoneIndex = cursor.getColumnIndex("percent_done");
            do {
                array.add(cursor.getInt(ex1Index));
                array.add(cursor.getInt(ex2Index));
                array.add(cursor.getInt(ex3Index));
                array.add(cursor.getInt(ex4Index));
                array.add(cursor.getInt(ex5Index));
                array.add(cursor.getInt(ex6Index));
                //Column 'percent_done' contains information what is last done exercise
                percentDone = cursor.getInt(percentDoneIndex);
                //Total exercises
                type1Total = cursor.getInt(tot1Index);
                type2Total = cursor.getInt(tot2Index);
                type3Total = cursor.getInt(tot3Index);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return array;
    }

    /**
     * Maps an exercise id from 1 to 31 to its pair of drawable ids: index 0 is shown when the
     * exercise is displayed and on tick 4, index 1 on tick 2. Any other id falls back to the pair
     * for id 1.
     */
    private int[] getExerciseImages(int exerciseId) {
        switch (exerciseId) {
            case 1:
                return new int[]{2131230915, 2131230916};
            case 2:
                return new int[]{2131230937, 2131230938};
            case 3:
                return new int[]{2131230943, 2131230944};
            case 4:
                return new int[]{2131230945, 2131230946};
            case 5:
                return new int[]{2131230947, 2131230948};
            case 6:
                return new int[]{2131230949, 2131230950};
            case 7:
                return new int[]{2131230951, 2131230952};
            case 8:
                return new int[]{2131230953, 2131230954};
            case 9:
                return new int[]{2131230955, 2131230956};
            case 10:
                return new int[]{2131230895, 2131230896};
            case 11:
                return new int[]{2131230897, 2131230898};
            case 12:
                return new int[]{2131230899, 2131230900};
            case 13:
                return new int[]{2131230901, 2131230902};
            case 14:
                return new int[]{2131230903, 2131230904};
            case 15:
                return new int[]{2131230905, 2131230906};
            case 16:
                return new int[]{2131230907, 2131230908};
            case 17:
                return new int[]{2131230909, 2131230910};
            case 18:
                return new int[]{2131230911, 2131230912};
            case 19:
                return new int[]{2131230913, 2131230914};
            case 20:
                return new int[]{2131230917, 2131230918};
            case 21:
                return new int[]{2131230919, 2131230920};
            case 22:
                return new int[]{2131230921, 2131230922};
            case 23:
                return new int[]{2131230923, 2131230924};
            case 24:
                return new int[]{2131230925, 2131230926};
            case 25:
                return new int[]{2131230927, 2131230928};
            case 26:
                return new int[]{2131230929, 2131230930};
            case 27:
                return new int[]{2131230931, 2131230932};
            case 28:
                return new int[]{2131230933, 2131230934};
            case 29:
                return new int[]{2131230935, 2131230936};
            case 30:
                return new int[]{2131230939, 2131230940};
            case 31:
                return new int[]{2131230941, 2131230942};
            default:
                return new int[]{2131230915, 2131230916};
        }
    }

    /**
     * Names for all 31 exercise ids in id order, so showExercise finds the name for an id at
     * position id - 1.
     */
    private ArrayList getAllExerciseNames() {
        return new ArrayList(Arrays.asList(
                getString(2131886171),
                getString(2131886182),
                getString(2131886193),
                getString(2131886196),
                getString(2131886197),
                getString(2131886198),
                getString(2131886199),
                getString(2131886200),
                getString(2131886201),
                getString(2131886172),
                getString(2131886173),
                getString(2131886174),
                getString(2131886175),
                getString(2131886176),
                getString(2131886177),
                getString(2131886178),
                getString(2131886179),
                getString(2131886180),
                getString(2131886181),
                getString(2131886183),
                getString(2131886184),
                getString(2131886185),
                getString(2131886186),
                getString(2131886187),
                getString(2131886188),
                getString(2131886189),
                getString(2131886190),
                getString(2131886191),
                getString(2131886192),
                getString(2131886194),
                getString(2131886195)
        ));
    }

    /**
     * Builds the names of the exercises still to do, from currentExercise to the end, by looking
     * up each id at position id - 1 of the fixed list. For example, with ids 5, 2, 7, 1 and
     * currentExercise 3 it returns the entries for ids 7 and 1.
     */
    private ArrayList getSessionNames() {
        ArrayList defaultList = new ArrayList(Arrays.asList(
                getString(2131886202),
                getString(2131886213),
                getString(2131886224),
                getString(2131886227),
                getString(2131886228),
                getString(2131886229),
                getString(2131886230),
                getString(2131886231),
                getString(2131886232),
                getString(2131886203),
                getString(2131886204),
                getString(2131886205),
                getString(2131886206),
                getString(2131886207),
                getString(2131886208),
                getString(2131886209),
                getString(2131886210),
                getString(2131886211),
                getString(2131886212),
                getString(2131886214),
                getString(2131886215),
                getString(2131886216),
                getString(2131886217),
                getString(2131886218),
                getString(2131886219),
                getString(2131886220),
                getString(2131886221),
                getString(2131886222),
                getString(2131886223),
                getString(2131886225),
                getString(2131886226)
        ));
        ArrayList list = new ArrayList();
        for (int i = currentExercise - 1; i < exerciseIds.size(); i++) {
            list.add((String) defaultList.get((Integer) exerciseIds.get(i) - 1));
        }
        return list;
    }

    /**
     * Same selection as getSessionNames but returning drawable ids, so both lists line up entry
     * for entry with the repetition sublist passed to the dialog.
     */
    private ArrayList getSessionImageIds() {
        List defaultList = Arrays.asList(
                2131231094,
                2131231105,
                2131231116,
                2131231119,
                2131231120,
                2131231121,
                2131231122,
                2131231123,
                2131231124,
                2131231095,
                2131231096,
                2131231097,
                2131231098,
                2131231099,
                2131231100,
                2131231101,
                2131231102,
                2131231103,
                2131231104,
                2131231106,
                2131231107,
                2131231108,
                2131231109,
                2131231110,
                2131231111,
                2131231112,
                2131231113,
                2131231114,
                2131231115,
                2131231117,
                2131231118
        );
        ArrayList list = new ArrayList(defaultList);
        ArrayList outList = new ArrayList();
        for (int i = currentExercise - 1; i < exerciseIds.size(); i++) {
            outList.add((Integer) list.get((Integer) exerciseIds.get(i) - 1));
        }
        return outList;
    }

    /**
     * Scans every row of the custom results table for one whose stored date falls on today's
     * calendar day in the device time zone, comparing year and day of year. A matching row sets
     * resultDate and loads its three counts, each non-matching row sets the counts to zero, and
     * the result is true once any row matched.
     */
    private boolean hasTodayResult() {
        Cursor cursor = database.query(
                "results_custom_training",
                null,
                null,
                null,
                null,
                null,
                null
        );
        Calendar today = Calendar.getInstance();
        Calendar rowDate = Calendar.getInstance();
        today.setTime(new Date());
        int dateIndex;
        int type1Index;
        int type2Index;
        int type3Index;
        boolean hasTodayResult = false;
        if (cursor.moveToFirst()) {
            dateIndex = cursor.getColumnIndex("date");
            type1Index = cursor.getColumnIndex("exercise_type_1");
            type2Index = cursor.getColumnIndex("exercise_type_2");
            type3Index = cursor.getColumnIndex("exercise_type_3");
            //Check if there is today's result and load it into variables
            do {

                // Dates are stored as epoch milliseconds, as inserted by saveExerciseProgress.
                rowDate.setTime(new Date(cursor.getLong(dateIndex)));
                if ((today.get(Calendar.YEAR) == rowDate.get(Calendar.YEAR)) && (today.get(Calendar.DAY_OF_YEAR) == rowDate.get(Calendar.DAY_OF_YEAR))) {
                    // The same column read as text becomes the value compared in the update's
                    // where clause.
                    resultDate = cursor.getString(dateIndex);
                    type1Total = cursor.getInt(type1Index);
                    type2Total = cursor.getInt(type2Index);
                    type3Total = cursor.getInt(type3Index);
                    hasTodayResult = true;
                } else {
                    type1Total = 0;
                    type2Total = 0;
                    type3Total = 0;
                }
            } while (cursor.moveToNext());
        }
        cursor.close();
        return hasTodayResult;
    }

    // Shows the banner for the current type and stores the next type to show
    private void updateBanner() {
        // bannerType 1 shows banner_1 and stores 2, 2 shows banner_2 and stores 3, 3 shows
        // banner_3 and stores 1, and any other value shows banner_1 and stores 1. Only the
        // preference changes, not bannerType, so the next banner appears on a later launch.
        int bannerId = R.drawable.banner_1;
        int nextBanner = 1;
        if (bannerType == 1) {
            nextBanner = 2;
        } else if (bannerType == 2) {
            bannerId = R.drawable.banner_2;
            nextBanner = 3;
        } else if (bannerType == 3) {
            bannerId = R.drawable.banner_3;
        }
        bannerImage.setImageResource(bannerId);
        prefs.edit().putInt("banner", nextBanner).apply();
        bannerImage.setVisibility(View.VISIBLE);
    }

    /**
     * Sends the three totals chosen by getSessionTotals, the planned duration and whether an
     * interstitial was shown to the end screen; this activity is not finished here.
     */
    private void openEndScreen(boolean adIsShown) {
        int[] totals = getSessionTotals();
        Intent intentEndTraining = new Intent(this, EndTrainingActivity.class);
        intentEndTraining.putExtra("total_exercise_type_1", totals[0]);
        intentEndTraining.putExtra("total_exercise_type_2", totals[1]);
        intentEndTraining.putExtra("total_exercise_type_3", totals[2]);
        intentEndTraining.putExtra("resultTime", resultTime);
        intentEndTraining.putExtra("is_ad_showed", adIsShown);
        startActivity(intentEndTraining);
    }

    private void loadSounds() {
        // Ten streams let beeps and repetition sounds overlap.
        soundPool = new SoundPool.Builder()
                .setMaxStreams(10)
                .setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_MEDIA).setContentType(AudioAttributes.CONTENT_TYPE_MUSIC).build())
                .build();
        int succeedSound = 0;
        int completeSound = 0;
        int beep1Sound = 0;
        int beep2Sound = 0;
        AssetManager manager = this.getResources().getAssets();
        try {
            // Two asset names come from string resources and two are fixed; an IOException on any
            // load leaves that id and the later ones at 0 and skips creating the music player.
            succeedSound = soundPool.load(manager.openFd(getString(R.string.succeed_sound)), 1);
            completeSound = soundPool.load(manager.openFd(getString(R.string.complete_sound)), 1);
            beep1Sound = soundPool.load(manager.openFd("beep_1.wav"), 1);
            beep2Sound = soundPool.load(manager.openFd("beep_2.wav"), 1);
            initMediaPlayer();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Other methods rely on this order: 0 and 1 on repetition ticks, 2 for get-ready beeps, 3
        // for the last beep.
        soundIds = new int[]{succeedSound, completeSound, beep1Sound, beep2Sound};
    }

    /**
     * Does nothing when the isPurchased preference is true. Otherwise the bottom banner ad hides
     * the house banner once it loads and the house banner is shown when it fails, and one
     * interstitial is requested and kept for the finish button or back press.
     */
    private void setupAds() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        if (!prefs.getBoolean("isPurchased", false)) {
            final AdView adView = findViewById(R.id.ad_view_bottom);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    updateBanner();
                }

                @Override
                public void onAdLoaded() {
                    bannerImage.setVisibility(View.INVISIBLE);
                }

                @Override
                public void onAdOpened() {
                }
            });
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
            String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
            InterstitialAd.load(this, AD_UNIT_ID,
                    new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A null field makes both the finish button and back press skip the
                            // ad.
                            interstitialAd = null;
                        }

                        @Override
                        public void onAdLoaded(InterstitialAd ad) {
                            onAdReady(ad);
                        }

                        public void onAdReady(InterstitialAd ad) {
                            interstitialAd = ad;
                            interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                                @Override
                                public void onAdShowedFullScreenContent() {
                                }

                                @Override
                                public void onAdDismissedFullScreenContent() {
                                    // Clearing the field sends later presses straight to the end
                                    // screen or to up navigation.
                                    interstitialAd = null;
                                    // After a back press the ad only closes the activity;
                                    // otherwise it leads to the end screen, with is_ad_showed true
                                    // when it was dismissed and false when it failed to show.
                                    if (finishing) {
                                        finish();
                                    } else {
                                        openEndScreen(true);
                                    }
                                }

                                @Override
                                public void onAdFailedToShowFullScreenContent(AdError adError) {
                                    interstitialAd = null;
                                    if (finishing) {
                                        finish();
                                    } else {
                                        openEndScreen(false);
                                    }
                                }

                                @Override
                                public void onAdClicked() {
                                }

                                @Override
                                public void onAdImpression() {
                                }
                            });
                        }
                    });
        }
    }

    /**
     * Runs the five-second get-ready countdown with the button disabled, then starts the exercise
     * timer for exerciseMillis and enables the button again.
     */
    private void startPrepTimer(final long exerciseMillis) {
        countdownText.setAlpha(0.0f);
        actionButton.setText(getString(R.string.get_ready));
        actionButton.setEnabled(false);

        // A 5000 ms timer with 1000 ms ticks; beepCount caps the beeps at four, beep 1 three times
        // and beep 2 when beepCount is 1, and the digit shown after each decrement runs 3, 2, 1, 0
        // with a fade-in.
        countdownTimer = new CountDownTimer(5000, 1000) {
            @Override
            public void onFinish() {
                startExerciseTimer(exerciseMillis);
                actionButton.setEnabled(true);
                // Resetting here lets the next get-ready beep again.
                beepCount = 4;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                if (beepCount >= 1) {
                    if (!soundOff) {
                        if (beepCount == 1) {
                            soundPool.play(soundIds[3], 1.0f, 1.0f, 0, 0, 1.0f);
                        } else {
                            soundPool.play(soundIds[2], 1.0f, 1.0f, 0, 0, 1.0f);
                        }
                    }
                    beepCount--;
                    countdownText.setAlpha(0);
                    countdownText.setText(Integer.toString(beepCount));
                    countdownText.animate().alpha(1.0f).setDuration(500);
                }
            }
        }.start();
    }

    /**
     * Records the exercise at currentExercise, so it must run before currentExercise is advanced.
     */
    private void saveExerciseProgress() {
        int finishedKind = 1;
        String tableName = AppActions.getResultsTableName(this);
        // Program day: the exercise's repetition count is added to the type 1 totals and written
        // to this day's row, both in its own column and in the totals.
        if (trainingMode == 0) {
            type1Total += ((Integer) trainingModel.getRepeatCounts().get(currentExercise - 1));
            sessionType1 += ((Integer) trainingModel.getRepeatCounts().get(currentExercise - 1));
            ContentValues values = new ContentValues();
            // The column name follows the 1-based position, so exercise 3 writes exercise_3.
            values.put("exercise_" + Integer.toString(currentExercise), (Integer) trainingModel.getRepeatCounts().get(currentExercise - 1));
            values.put("total_exercise_type_1", type1Total);
            values.put("total_exercise_type_2", type2Total);
            values.put("total_exercise_type_3", type3Total);
            database.update(
                    tableName,
                    values,
                    "day = " + Integer.toString(day),
                    null
            );
            ContentValues percentDoneValues = new ContentValues();
            // percent_done moves 15 per exercise: finishing exercise 2 writes 30, and finishing
            // exercise 6 after exercise 5 wrote 75 writes 100. A day already at 100 keeps 100, so
            // repeating a finished day leaves its marker as it is.
            switch (percentDone) {
                case 75:
                    percentDoneValues.put("percent_done", 100);
                    database.update(
                            tableName,
                            percentDoneValues,
                            "day = " + Integer.toString(day),
                            null
                    );
                    break;
                case 100:
                    break;
                default:
                    percentDone = currentExercise * 15;
                    percentDoneValues.put("percent_done", percentDone);
                    database.update(
                            tableName,
                            percentDoneValues,
                            "day = " + Integer.toString(day),
                            null
                    );
                    break;
            }
        } else {
            // Custom session: hasTodayResult reloads today's totals from the table before adding,
            // so counts saved earlier today are kept. The mode picks the total that grows, and
            // finishedKind follows it.
            if (hasTodayResult()) {
                if (trainingMode == 1) {
                    type1Total += ((Integer) trainingModel.getRepeatCounts().get(currentExercise - 1));
                } else if (trainingMode == 2) {
                    type2Total += ((Integer) trainingModel.getRepeatCounts().get(currentExercise - 1));
                    finishedKind = 2;
                } else {
                    type3Total += ((Integer) trainingModel.getRepeatCounts().get(currentExercise - 1));
                    finishedKind = 3;
                }
                ContentValues values = new ContentValues();
                values.put("exercise_type_1", type1Total);
                values.put("exercise_type_2", type2Total);
                values.put("exercise_type_3", type3Total);
                // The where clause compares the date column with the text read by hasTodayResult.
                database.update(
                        "results_custom_training",
                        values,
                        "date = " + resultDate,
                        null
                );
            } else {
                // No row yet for today: a new row dated now is inserted, and on the next save
                // hasTodayResult finds it and the update path is taken.
                if (trainingMode == 1) {
                    type1Total += ((Integer) trainingModel.getRepeatCounts().get(currentExercise - 1));
                } else if (trainingMode == 2) {
                    type2Total += ((Integer) trainingModel.getRepeatCounts().get(currentExercise - 1));
                    finishedKind = 2;
                } else {
                    type3Total += ((Integer) trainingModel.getRepeatCounts().get(currentExercise - 1));
                    finishedKind = 3;
                }
                ContentValues values = new ContentValues();
                values.put("date",
                        new Date().getTime());
                values.put("exercise_type_1", type1Total);
                values.put("exercise_type_2", type2Total);
                values.put("exercise_type_3", type3Total);
                database.insert(
                        "results_custom_training",
                        null,
                        values
                );
            }
        }
        // finishedKind is 1 on program days and in custom mode 1, 2 in mode 2, and 3 for any other
        // mode.
        dbHelper.markExerciseDone(database, finishedKind);
    }

    /**
     * Displays the exercise at currentExercise: its first image, its name looked up at id - 1, a
     * title with its 1-based number, and the full repetition count as repsTarget and countdown
     * text.
     */
    private void showExercise() {
        Glide.with(getApplicationContext())
                .load(getExerciseImages((Integer) exerciseIds.get(currentExercise - 1))[0])
                .dontAnimate()
                .into(exerciseImage);
        exerciseNameText.setText((String) exerciseNames.get((Integer) exerciseIds.get(currentExercise - 1) - 1));
        titleText.setText(getString(R.string.exercise) + " " + Integer.toString(currentExercise));
        if (exerciseIds != null) {
            repsTarget = (Integer) repCounts.get(currentExercise - 1);
            countdownText.setText(Integer.toString(repsTarget));
        }
    }

    /**
     * Runs the 30-second break: one animator fills the ring from 0 to 100 and a second shows the
     * seconds elapsed, 0 to 30, as the ring's text, both over 30000 ms.
     */
    public void startProgressAnimation() {
        // Taking the break off here keeps pauseSession's remaining-time sum from counting a break
        // that is already under way.
        breakCount--;
        actionButton.setText(getString(R.string.skip));
        progressAnimator = ValueAnimator.ofInt(0, 100);
        progressAnimator.setDuration(30000L);
        progressAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setProgress(Integer.parseInt(animation.getAnimatedValue().toString()));
            }
        });
        progressAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationCancel(Animator animator) {
                animating = false;
                exerciseImage.setAlpha(1.0f);
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                countdownText.setVisibility(View.VISIBLE);
                if (mediaPlayer != null && !soundOff) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.stop();
                    }
                    mediaPlayer.release();
                    initMediaPlayer();
                }
            }

            @Override
            public void onAnimationEnd(Animator animator) {
                animating = false;
                exerciseImage.setAlpha(1.0f);
                progressBar.setVisibility(View.INVISIBLE);
                statusText.setVisibility(View.INVISIBLE);
                // When pauseSession cancels a break, paused is still true here, so no get-ready
                // starts; pauseSession then restarts the workout timer, which starts it instead.
                if (!paused) {
                    if (!finishing) {
                        countdownText.setVisibility(View.VISIBLE);
                        // The next exercise gets its full time of repetitions times 4000 ms; 12
                        // repetitions give 48000 ms.
                        startPrepTimer((Integer) repCounts.get(currentExercise - 1) * 4000);
                    }
                }
                if (mediaPlayer != null && !soundOff) {
                    // Rewinds the music so the next break starts it from the beginning.
                    mediaPlayer.seekTo(0);
                }
            }

            @Override
            public void onAnimationStart(Animator animator) {
                animating = true;
                // The exercise image stays dimmed while the break runs.
                exerciseImage.setAlpha(0.4f);
                progressBar.setVisibility(View.VISIBLE);
                statusText.setVisibility(View.VISIBLE);
                if (mediaPlayer != null && !soundOff) {
                    mediaPlayer.start();
                }
            }

            @Override
            public void onAnimationRepeat(Animator animator) {
            }
        });
        ValueAnimator durationAnimator = ValueAnimator.ofInt(0, 30);
        durationAnimator.setDuration(30000L);
        durationAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progressBar.setText(animation.getAnimatedValue().toString());
            }

        });
        progressAnimator.start();
        durationAnimator.start();
    }

    /**
     * Binds the views and the action button, loads the sounds and makes the system bars
     * transparent; it must run before showExercise, which writes to these views.
     */
    void setupViews() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        CollapsingToolbarLayout toolBarLayout = findViewById(R.id.toolbar_layout);
        toolBarLayout.setTitleEnabled(false);
        countdownText = findViewById(R.id.countdownText);
        titleText = findViewById(R.id.textExercise);
        timeText = findViewById(R.id.timeText);
        statusText = findViewById(R.id.statusText);
        exerciseNameText = findViewById(R.id.exerciseNameText);
        exerciseImage = findViewById(R.id.exerciseImage);
        bannerImage = findViewById(R.id.bannerImage);
        actionButton = findViewById(R.id.actionButton);
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // While exercises remain the button toggles pause and resume; once currentExercise
                // is past the last one, it finishes the session.
                if (currentExercise <= exerciseIds.size()) {
                    // The first press finds workoutTimer null and takes the else branch, which
                    // starts the session.
                    if (!paused && workoutTimer != null) {
                        paused = true;
                        pauseSession(totalMillis);
                    } else {
                        paused = false;
                        // Adds 5000 ms of get-ready for each exercise left, which is one more than
                        // the breaks left: with 5 breaks ahead, 30000 ms is added.
                        startWorkoutTimer(totalMillis + (breakCount + 1) * 5000);
                    }
                } else {
                    // Finishing the last day raises the level preference from 0 to 1 or from 1 to
                    // 2; any other level is left as it is.
                    if (isLastDay) {
                        if (prefs.getInt("level", 0) == 0) {
                            prefs.edit().putInt("level", 1).apply();
                        } else if (prefs.getInt("level", 0) == 1) {
                            prefs.edit().putInt("level", 2).apply();
                        }
                    }
                    // If an ad is loaded it is shown first, and the end screen opens when
                    // the ad is dismissed.
                    if (interstitialAd != null) {
                        interstitialAd.show(TrainingActivity.this);
                    } else {
                        openEndScreen(false);
                    }
                }
            }
        });
        progressBar = findViewById(R.id.circle_progress_bar);
        progressBar.setTextColor(this.getResources().getColor(R.color.custom_progressbar_ring_color));
        loadSounds();
        Window window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setNavigationBarColor(getResources().getColor(android.R.color.transparent));
    }

    /**
     * Loads the session: for mode 0 the day's stored progress and the program entry at index day -
     * 1, otherwise today's custom totals and the model passed in the intent. Both paths end with
     * the model's ids and repetition counts, which later steps index by currentExercise - 1.
     */
    void readIntentData() {
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        bannerType = prefs.getInt("banner", 1);

        Intent intent = getIntent();
        day = intent.getIntExtra("training_day", 0);
        dbHelper = ResultsDatabase.getInstance(this);
        database = dbHelper.getWritableDatabase();
        //Day of the training program
        if (getIntent().getIntExtra("training_mode", 0) == 0) {
            loadDayResults(AppActions.getResultsTableName(this));
            trainingModel = new TrainingRepository(this).getTrainingDay(day - 1);
            trainingMode = 0;
            //Custom training
        } else {
            hasTodayResult();
            trainingModel = (TrainingModel) getIntent().getSerializableExtra("training_model");
            // The non-zero mode is kept and later chooses which custom total grows.
            trainingMode = getIntent().getIntExtra("training_mode", 1);
        }
        isLastDay = getIntent().getBooleanExtra("is_last_day", false);
        exerciseIds = trainingModel.getExerciseIds(); //exercise ids
        sets = trainingModel.getRepeatCounts();
        repCounts = trainingModel.getRepeatCounts();
        exerciseNames = getAllExerciseNames();
        soundOff = prefs.getBoolean("sound_off", false);
    }

    /**
     * Stops both timers and recomputes totalMillis from what is left, so that resuming starts a
     * fresh workout timer for exactly that time.
     */
    void pauseSession(long totalTimeMillis) {
        actionButton.setText(getString(R.string.continue_string));
        workoutTimer.cancel();
        workoutTimer = null;
        if (exerciseTimer != null) {
            exerciseTimer.cancel();
            exerciseTimer = null;
        }
        int totalExercisesRepeatsLeft = 0;
        // Sums repetitions from the last exercise down to currentExercise, then removes those
        // already counted. With 10, 12 and 14 left, repsDone 4 and breakCount 2, that gives (36 -
        // 4) * 4 + 2 * 30 = 188 seconds, stored as 188000 ms.
        for (int i = exerciseIds.size(); i >= currentExercise; i--) {
            totalExercisesRepeatsLeft += (Integer) repCounts.get(i - 1);
        }
        totalExercisesRepeatsLeft = totalExercisesRepeatsLeft - repsDone;
        // 30 seconds per break and 4 seconds per repeat
        long backTimeSeconds = breakCount * 30;
        long exercisesRepeatsTimeSeconds = totalExercisesRepeatsLeft * 4;
        totalMillis = (int) (backTimeSeconds + exercisesRepeatsTimeSeconds) * 1000;
        // During a break the button acts as skip: the break animation is cancelled and the workout
        // timer restarts at once, which starts the get-ready for the next exercise.
        if (animating) {
            progressAnimator.cancel();
            paused = false;
            startWorkoutTimer(totalMillis + (breakCount + 1) * 5000);
        }
    }

    @Override
    public void onBackPressed() {
        finishing = true;
        if (workoutTimer != null) {
            workoutTimer.cancel();
            workoutTimer = null;
        }
        if (exerciseTimer != null) {
            exerciseTimer.cancel();
            exerciseTimer = null;
        }
        if (countdownTimer != null) {
            countdownTimer.cancel();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (progressAnimator != null) {
            progressAnimator.cancel();
        }
        if (interstitialAd != null) {
            interstitialAd.show(this);
        } else {
            NavUtils.navigateUpFromSameTask(this);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        readIntentData();
        setupViews();
        computeTotalTime();
        showExercise();
        showSummaryDialog();
        setupAds();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onDestroy() {
        // Frees the sound pool and any music player still held.
        super.onDestroy();
        if (soundPool != null) {
            soundPool.release();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancels the timers without clearing their fields, so after returning, the first button
        // press takes the pause path and the second press resumes.
        if (workoutTimer != null) {
            workoutTimer.cancel();
        }
        if (exerciseTimer != null) {
            exerciseTimer.cancel();
        }
        // The player is released here and rebuilt in onResume.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Recreates the music player released in onPause or onBackPressed.
        if (mediaPlayer == null) {
            initMediaPlayer();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Takes a View, so it can be wired from a layout click attribute; opens the store page that
     * matches the banner type and shows a toast when no app handles the store link.
     */
    public void openBannerAppPage(View view) {
        String url = "market://details?id=com.example.apps.one";
        if (bannerType == 2) {
            url = "market://details?id=com.example.apps.two";
        } else if (bannerType == 3) {
            url = "market://details?id=com.example.apps.three";
        }
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }



    /**
     * Sets currentExercise, breakCount and totalMillis for the session at 4 seconds per remaining
     * repetition and 30 seconds per remaining break, without the five-second get-ready periods.
     */
    void computeTotalTime() {
        if (trainingMode == 0) {
            // Resume after the exercises already done on this day
            switch (percentDone) {
                // 15 resumes at exercise 2 with four breaks left, and 0 and 100 start the day
                // over; any other value keeps the field defaults of exercise 1 and zero breaks.
                case 0:
                case 100:
                    currentExercise = 1;
                    breakCount = 5;
                    break;
                case 15:
                    currentExercise = 2;
                    breakCount = 4;
                    break;
                case 30:
                    currentExercise = 3;
                    breakCount = 3;
                    break;
                case 45:
                    currentExercise = 4;
                    breakCount = 2;
                    break;
                case 60:
                    currentExercise = 5;
                    breakCount = 1;
                    break;
                case 75:
                    currentExercise = 6;
                    breakCount = 0;
                    break;
            }
        } else {
            currentExercise = 1;
            // A custom session has one break between each pair of exercises.
            breakCount = trainingModel.getRepeatCounts().size() - 1;
        }
        int totalExercisesRepeats = 0;
        // For example, resuming at exercise 3 of 6 with 10, 12, 14 and 16 repetitions left and 3
        // breaks gives 52 * 4 + 90 = 298 seconds.
        for (int i = repCounts.size(); i >= currentExercise; i--) {
            totalExercisesRepeats += (Integer) repCounts.get(i - 1);
        }
        // 30 seconds per break and 4 seconds per repeat
        long backTimeSeconds = breakCount * 30;
        long exercisesRepeatsTimeSeconds = totalExercisesRepeats * 4;
        totalMillis = (int) (backTimeSeconds + exercisesRepeatsTimeSeconds) * 1000;
        // Only the first call sets resultTime, so the end screen gets the planned time; 298000 ms
        // formats as 04:58.
        if (!timeFormatted) {
            resultTime = String.format("%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(totalMillis),
                    TimeUnit.MILLISECONDS.toSeconds(totalMillis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(totalMillis)));
            timeFormatted = true;
        }
    }


    /**
     * Removes any fragment tagged dialog and shows DayListDialogFragment with the remaining
     * exercises' names, images and repetition counts; all three lists start at currentExercise, so
     * computeTotalTime must run first.
     */
    void showSummaryDialog() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        Fragment prev = getFragmentManager().findFragmentByTag("dialog");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        // The sublist is copied into a new list before it is handed to the fragment.
        DayListDialogFragment.newInstance(getSessionNames(), getSessionImageIds(), new ArrayList(repCounts.subList(currentExercise - 1, repCounts.size()))).show(ft, "dialog");
    }

    /**
     * Toggles: with no timer running it starts one for millis; otherwise it cancels the running
     * one and redraws the current exercise.
     */
    void startExerciseTimer(long millis) {
        if (exerciseTimer == null) {
            final int[] exerciseImages = getExerciseImages((Integer) exerciseIds.get(currentExercise - 1));
            actionButton.setText(getString(R.string.get_ready));
            exerciseTimer = new CountDownTimer(millis, 1000L) {
                // The counter passed to handleTick; it drives the four-tick repetition cycle.
                int i = 1;
                @Override
                public void onFinish() {
                    // Cleared first so the next call starts a new timer instead of cancelling.
                    exerciseTimer = null;
                    // Saved before the increment because saveExerciseProgress indexes by
                    // currentExercise.
                    saveExerciseProgress();
                    currentExercise++;
                    if (currentExercise <= exerciseIds.size()) {
                        showExercise();
                        if (currentExercise <= exerciseIds.size() + 1) {
                            // The break ends by starting the next get-ready, which leads back into
                            // this method.
                            startProgressAnimation(); //Start break pause
                            countdownText.setVisibility(View.INVISIBLE);
                        }
                    } else {
                        // With no exercises left, the button now takes the finishing path in its
                        // click handler.
                        actionButton.setText(getString(R.string.finish));
                        timeText.setText("00 : 00");
                    }
                }

                public void onTick(long millisUntilFinished) {
                    i++;
                    boolean reset = handleTick(i, exerciseImages);
                    if (reset) {
                        i = 0;
                    }
                }
            }.start();
        } else {
            exerciseTimer.cancel();
            showExercise();
            exerciseTimer = null;
        }
    }

    /**
     * Toggles like startExerciseTimer. Starting it also starts the get-ready for the repetitions
     * still left in the current exercise, so a resume continues where counting stopped: 12
     * repetitions with 4 done get 32000 ms.
     */
    void startWorkoutTimer(long millis) {
        if (workoutTimer == null) {
            startPrepTimer(((Integer) repCounts.get(currentExercise - 1) - repsDone) * 4000);
            workoutTimer = new CountDownTimer(millis, 1000L) {
                int i = 1;

                public void onFinish() {
                    workoutTimer = null;
                    // Reaching zero sets the finish label and 00 : 00; the exercise and break
                    // timers are left as they are.
                    actionButton.setText(getString(R.string.finish));
                    timeText.setText("00 : 00");
                }

                public void onTick(long millisUntilFinished) {
                    // Shows the remaining overall time as minutes and seconds; 95000 ms shows
                    // 01:35.
                    timeText.setText(String.format("%02d:%02d",
                            TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished),
                            TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished))));
                    i++;
                    tickCount++;
                }
            }.start();
        } else {
            workoutTimer.cancel();
            workoutTimer = null;
        }
    }
}
