/*
 * Static helpers for the training screens: snackbars, debug logging, the level stored under the
 * "level" preference, and intents for feedback mail, the store page and a rating prompt.
 * getLevelLabel and getResultsTableName read the same preference, 0, 1 or 2, and map it to a label
 * and to one of the per-level results tables.
 */
package app.training;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.jaldarel.thirtydayupperbody.R;

import ratingdialog.RatingDialog;

public abstract class AppActions {

    /**
     * color is a packed ARGB int applied to the snackbar's background view; the snackbar stays up
     * for the long duration.
     */
    public static void showSnackbar(View view, String text, int color) {
        Snackbar snackbar = Snackbar.make(view, text, Snackbar.LENGTH_LONG);
        snackbar.getView().setBackgroundColor(color);
        snackbar.show();
    }

    /**
     * Writes the value at debug level under the APPTAG tag; ReminderScheduler also passes alarm
     * times through here.
     */
    public static void logRating(float n) {
        Log.d("APPTAG", Float.toString(n));
    }

    public static String getLevelLabel(Context context) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // An unset level (-1) is stored as 0 so later reads see beginner; apply updates the
        // in-memory value at once, so the read below already gets 0.
        if (prefs.getInt("level", -1) == -1) prefs.edit().putInt("level", 0).apply();

        String strLevel = context.getString(R.string.beginner);
        // Example: level 1 gives the intermediate string; a stored value outside 0 to 2 keeps the
        // beginner label set above.
        switch (prefs.getInt("level", -1)) {
            case 0:
                strLevel = context.getString(R.string.beginner);
                break;
            case 1:
                strLevel = context.getString(R.string.intermidiate);
                break;

            case 2:
                strLevel = context.getString(R.string.advanced);
                break;


        }

        return strLevel;
    }

    /**
     * Unlike getLevelLabel this never writes the preference: unset, 0 or any value other than 1
     * and 2 maps to results_beginner.
     */
    public static String getResultsTableName(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String resultsTable = "results_beginner";
        if (prefs.getInt("level", -1) == 1)
            resultsTable = "results_intermediate";
        else if (prefs.getInt("level", -1) == 2)
            resultsTable = "results_advanced";
        return resultsTable;
    }

    public static void sendFeedbackEmail(Context context) {
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"feedback@mail.example"});
        intent.putExtra(android.content.Intent.EXTRA_SUBJECT, context.getString(R.string.feedback));
        intent.putExtra(Intent.EXTRA_TEXT, "");
        context.startActivity(Intent.createChooser(intent, ""));
    }

    public static void openMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // When no app handles the market scheme, the failure is shown as a toast instead of
        // propagating.
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, "Unable to find market app", Toast.LENGTH_LONG).show();
        }
    }

    public static void showRateDialog(Context context) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Threshold and session values go to the rating library as given. Both callbacks set
        // isRated to true, either after sending the user to the store page or after a written
        // review is submitted.
        new RatingDialog.Builder(context)
                .threshold(3.0F)
                .session(5)
                .title(context.getString(R.string.rate_app))
                .subtitle(context.getString(R.string.your_review_much_important))
                .positiveButtonText(context.getString(R.string.rate))
                .negativeButtonText(context.getString(R.string.never_ask_again))
                .laterButtonText(context.getString(R.string.later))
                .thanksMessage(context.getString(R.string.message_when_100_stars))
                .formHint(context.getString(R.string.review_message_placeHolder))
                .thresholdListener(new RatingDialog.Builder.ThresholdListener() {
                    @Override
                    public void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thanksToUser) {
                        // Uses the https store link rather than the market scheme, so a browser
                        // can open it too.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + context.getPackageName()));
                        context.startActivity(browserIntent);

                        ratingDialog.dismiss();
                        preferences.edit().putBoolean("isRated", true).apply();
                    }
                })
                .formListener(new RatingDialog.Builder.FormListener() {
                    @Override
                    public void onFormSubmitted(String review) {
                        preferences.edit().putBoolean("isRated", true).apply();
                    }
                })
                .build()
                .show();

    }
}
