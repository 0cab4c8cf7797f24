/*
 * Results screen shown after a workout. onCreate wires the views and a weight field limited to
 * three decimals, then reads the exercise totals from the Intent. It animates a ring chart to full
 * and then counts the score up to the sum of the three totals. Unless the isPurchased preference
 * is set, it loads an interstitial ad. Leaving the screen, either by back or by the finish action
 * that first saves any entered weight, shows that ad if it is loaded and otherwise goes straight
 * to MainActivity; dismissing the ad also leads there.
 */
package com.jaldarel.thirtydayupperbody.training_end;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.hookedonplay.decoviewlib.DecoView;
import com.hookedonplay.decoviewlib.charts.EdgeDetail;
import com.hookedonplay.decoviewlib.charts.SeriesItem;
import com.hookedonplay.decoviewlib.events.DecoEvent;
import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.main_screen.MainActivity;

import app.training.ResultsDatabase;

public class EndTrainingActivity extends AppCompatActivity {

    /**
     * Exercise totals from the launching Intent, defaulting to 0; their sum is the score animated
     * on screen.
     */
    private int totalType1 = 0;
    private int totalType2 = 0;
    private int totalType3 = 0;

    /**
     * Index that DecoView returns for the ring series, used to target the fill event.
     */
    private int seriesIndex;
    private DecoView decoView;
    private ResultsDatabase dbHelper;
    private TextView timeText;
    private TextView scoreText;
    private long oneDayMillis = 86400000L;
    private EditText weightInput;
    private final int accentColor = Color.parseColor("#4bb0f4");
    private final int shadowColor = Color.parseColor("#22000000");
    /**
     * Null until a load succeeds, and null again after a failed load or a dismissal; this decides
     * whether onBackPressed shows an ad.
     */
    private InterstitialAd interstitialAd;
    private SharedPreferences prefs;
    private boolean isAdShowed = false;

    private void readExtras(){
        totalType1 = getIntent().getIntExtra("total_exercise_type_1",0);
        totalType2 = getIntent().getIntExtra("total_exercise_type_2",0);
        totalType3 = getIntent().getIntExtra("total_exercise_type_3",0);
        isAdShowed = getIntent().getBooleanExtra("is_ad_showed", false);
        // prefs must be set here before loadInterstitialAd reads it, which is why onCreate calls
        // readExtras before loading the ad.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        dbHelper = ResultsDatabase.getInstance(this);
    }

    private void loadInterstitialAd(){
        // When isPurchased is true, no ad is requested, so interstitialAd stays null and back goes
        // straight to MainActivity.
        if(!prefs.getBoolean("isPurchased", false)){
            InterstitialAd.load(EndTrainingActivity.this,
                    "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", new AdRequest.Builder().build(),
                    new InterstitialAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            // A failed load leaves back navigation going straight to MainActivity.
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
                                        // Cleared so that a later back press goes straight to
                                        // MainActivity.
                                        interstitialAd = null;
                                        Intent intent = new Intent(EndTrainingActivity.this, MainActivity.class);
                                        intent.putExtra("after_training", true);
                                        // If MainActivity is already in the task, this screen and
                                        // any screens above it are closed.
                                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                        startActivity(intent);
                                    }

                                    @Override
                                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                                        // If showing fails, back navigates home at once.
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

    private void setupChart(){
        // The ring runs from 0 to 100, starts at 0 and hidden, and has a 32dp stroke, an inner
        // shadow edge and a counter-clockwise fill. The fill event later moves it to 100.
        SeriesItem ringSeries = new SeriesItem.Builder(accentColor)
                .setRange(0, 100, 0)
                .setInitialVisibility(false)
                .setLineWidth(dpToPx(32))
                .setCapRounded(false)
                .addEdgeDetail(new EdgeDetail
                        (EdgeDetail.EdgeType.EDGE_INNER, shadowColor, 0.3f))
                .setSpinClockwise(false)
                .build();
        seriesIndex = decoView.addSeries(ringSeries);
    }

    private void playChartAnimation(){
        // Resets the series to their start so the fill always animates from empty.
        decoView.executeReset();
        DecoEvent fillEvent = new DecoEvent.Builder(100).setIndex(seriesIndex).
                setDuration(1000)
                .setDelay(0)
                .setListener(new DecoEvent.ExecuteEventListener() {
                    @Override
                    public void onEventStart(DecoEvent series) {
                    }

                    @Override
                    public void onEventEnd(DecoEvent series) {
                        // Score counting starts only after the one-second ring fill ends; for
                        // example, totals of 10, 20 and 30 count from 0 to 60.
                        animateCounter(0, totalType1 +totalType2+ totalType3, scoreText);
                    }
                })
                .build();
        decoView.addEvent(fillEvent);
    }

    /**
     * Converts density-independent pixels using the screen's display metrics; for example, 32dp
     * becomes 64px at density 2.0.
     */
    protected float dpToPx(float dp) {
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    void initViews(){
        Window window = this.getWindow();
        Drawable background = getResources().getDrawable(R.drawable.gradient_end_view);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(getResources().getColor(android.R.color.transparent));
        window.setBackgroundDrawable(background);
        scoreText = findViewById(R.id.result_points_text);
        timeText = findViewById(R.id.result_time_text);
        // The elapsed time arrives already formatted as a string extra and is shown as is.
        timeText.setText(getIntent().getStringExtra("resultTime"));
        decoView = (DecoView) findViewById(R.id.wave_view);
        weightInput = findViewById(R.id.name_edit);
        // Stops further input once three characters follow a decimal point
        weightInput.addTextChangedListener(new TextWatcher() {
            // -1 means no decimal point has been seen yet; otherwise it counts text changes since
            // the point was typed.
            int decimalDigits = -1;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0) {
                    String text = weightInput.getText()
                            .toString();
                    // Reinstalled on every non-empty change, replacing the previous key listener.
                    weightInput.setOnKeyListener(new View.OnKeyListener() {
                        @Override
                        public boolean onKey(View view, int keyCode,
                                             KeyEvent keyEvent) {
                            // The delete key lowers the counter and lifts the cap back to 100
                            // characters, so the text can be edited again.
                            if (keyCode == KeyEvent.KEYCODE_DEL) {
                                decimalDigits--;
                                InputFilter[] fArray = new InputFilter[1];
                                fArray[0] = new InputFilter.LengthFilter(100);
                                weightInput.setFilters(fArray);

                            }
                            return false;
                        }
                    });
                    // Counting starts only when a point is typed as the last character.
                    if (text.charAt(s.length() - 1) == '.') {
                        decimalDigits = 0;
                    }
                    // Trace for 70.555: typing the point sets the counter to 0, then to 1. Each
                    // digit adds one, so when the third digit arrives the counter is 3 and the
                    // length is frozen at 6.
                    if (decimalDigits >= 0) {
                        if (decimalDigits == 3) {
                            InputFilter[] fArray = new InputFilter[1];
                            // The cap equals the current length, so further characters are
                            // rejected while the existing text stays intact.
                            fArray[0] = new InputFilter.LengthFilter(s.length());
                            weightInput.setFilters(fArray);

                        }
                        decimalDigits++;
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // A loaded ad takes over navigation: its dismiss callback opens MainActivity instead of
        // this method doing so.
        if(interstitialAd!=null){
            interstitialAd.show(this);
        }else {
            Intent intent = new Intent(EndTrainingActivity.this, MainActivity.class);
            intent.putExtra("after_training", true);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.end_training_layout);
        // initViews comes first so that scoreText exists before the chart's end listener writes to
        // it.
        initViews();
        readExtras();
        setupChart();
        // The chart series must exist before the animation event targets seriesIndex.
        playChartAnimation();
        loadInterstitialAd();
    }

    public void trainingCompleted(View view) {
        // An empty field saves nothing; any other text is passed to saveWeight unchanged.
        if(!weightInput.getText().toString().equals("")){
            SQLiteDatabase db = dbHelper.getWritableDatabase();
            dbHelper.saveWeight(db,weightInput.getText().toString());
        }
        // Reuses the back handling, so finishing also shows a loaded ad.
        onBackPressed();
    }

    public void animateCounter(int start, int finish, final TextView tv){
        // Counts integers from start to finish over one second, writing each animated value into
        // tv.
        ValueAnimator va = ValueAnimator.ofInt(start,finish);
        va.setDuration(1000);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animated) {
                tv.setText(animated.getAnimatedValue().toString());
            }
        });
        va.start();
    }
}
