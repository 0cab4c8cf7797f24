/*
 * Drives the custom-workout flow through ExercisesTypeActivity, TrainingActivity and
 * TrainingSavedActivity under Robolectric. The helpers advance the paused main looper by fixed
 * amounts, fetch laid-out row views, press dialog buttons and take the next started activity's
 * intent. Each test resets the ResultsDatabase singleton, so rows written by one test do not reach
 * the next.
 */
package com.jaldarel.thirtydayupperbody.exercises_type;

import static android.database.DatabaseUtils.longForQuery;
import static android.database.DatabaseUtils.stringForQuery;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.main_screen.MainActivity;
import com.jaldarel.thirtydayupperbody.training.TrainingActivity;
import com.jaldarel.thirtydayupperbody.training_saved.TrainingSavedActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

import app.training.FreshDatabase;
import app.training.ResultsDatabase;
import model.TrainingModel;

@RunWith(RobolectricTestRunner.class)
public class CustomWorkoutTest {

    @Before
    public void freshDatabase() throws Exception {
        FreshDatabase.reset();
    }

    /**
     * Advances the looper clock and runs the tasks that come due; posted work does not run
     * otherwise.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Waits 100 ms for layout first; findViewHolderForAdapterPosition returns null for a row that
     * is not laid out, and the call then fails.
     */
    private static View row(RecyclerView list, int position) {
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Takes and removes the next started intent, so each call sees a newer start; if nothing was
     * started, the intent is null and the call fails.
     */
    private static Intent started(android.app.Activity activity, Class<?> expected) {
        idle(100);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Card position 1 on the main screen opens the exercise screen. It is built from the captured
     * intent, so it gets the same extras that MainActivity sends.
     */
    private static ExercisesTypeActivity openCustomWorkout() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        row(main.findViewById(R.id.recycler_view), 1).performClick();
        return Robolectric.buildActivity(ExercisesTypeActivity.class, started(main, ExercisesTypeActivity.class)).setup().get();
    }

    private static MaterialDialog startDialog(ExercisesTypeActivity activity) {
        activity.findViewById(R.id.fab).performClick();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * The positive button of the start dialog leads to a name dialog, and confirming that starts a
     * training too. started consumes that intent, so later checks see only later starts.
     */
    private static void saveAs(ExercisesTypeActivity activity, String name) {
        startDialog(activity).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog nameDialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        nameDialog.getInputEditText().setText(name);
        nameDialog.getActionButton(DialogAction.POSITIVE).performClick();
        started(activity, TrainingActivity.class);
    }

    /** Job 8: snackbar, select, count, start (mode 1 run stored), save under a name and the numbered default. */
    @Test
    public void customWorkoutSelectsCountsStartsAndSaves() {
        ExercisesTypeActivity activity = openCustomWorkout();
        RecyclerView list = activity.findViewById(R.id.rv_exercises);
        assertEquals(31, list.getAdapter().getItemCount());
        // Nothing is selected yet, so the fab shows the cant_start snackbar and not a dialog.
        activity.findViewById(R.id.fab).performClick();
        idle(100);
        assertEquals(activity.getString(R.string.cant_start),
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());

        // Rows 0 and 2 become ids 1 and 3 with a count of 10 each. Two plus taps on row 2 raise
        // its count to 12, giving the ids [1, 3] and counts [10, 12] asserted below.
        row(list, 0).performClick();
        row(list, 2).performClick();
        View plus = row(list, 2).findViewById(R.id.button_plus);
        plus.performClick();
        plus.performClick();
        // The negative button starts the workout without saving it.
        startDialog(activity).getActionButton(DialogAction.NEGATIVE).performClick();
        Intent start = started(activity, TrainingActivity.class);
        assertEquals(1, start.getIntExtra("training_mode", -1));
        TrainingModel model = (TrainingModel) start.getSerializableExtra("training_model");
        assertEquals(Arrays.asList(1, 3), model.getExerciseIds());
        assertEquals(Arrays.asList(10, 12), model.getCounts());

        // The action button starts the run, and 47 s of looper time let it finish. The run stores
        // 10 for type 1 in results_custom_training and marks type 1 in results_dates.
        TrainingActivity training = Robolectric.buildActivity(TrainingActivity.class, start).setup().get();
        training.findViewById(R.id.actionButton).performClick();
        idle(47000);
        SQLiteDatabase db = ResultsDatabase.getInstance(activity).getReadableDatabase();
        assertEquals("10", stringForQuery(db, "SELECT group_concat(exercise_type_1) FROM results_custom_training", null));
        assertEquals(1, longForQuery(db, "SELECT exercise_type_1 FROM results_dates", null));

        saveAs(activity, "Arms");
        // Two empty names get the default name with a running number, 1 and then 2.
        saveAs(activity, "");
        saveAs(activity, "");
        String workout = activity.getString(R.string.default_custom_name);
        assertEquals("Arms|" + workout + " 1|" + workout + " 2",
                stringForQuery(db, "SELECT group_concat(name, '|') FROM custom_trainings_config", null));
        // All three saved rows share type 1, the same preview id and the model's Gson JSON as
        // their configuration.
        assertEquals(3, longForQuery(db, "SELECT COUNT(*) FROM custom_trainings_config"
                + " WHERE type = 1 AND preview = 2131231116 AND configuration = ?", new String[]{new Gson().toJson(model)}));
    }

    /** Rule: the type the screen is opened with (here 2, as MainActivity sends for its third card) is started and marked done. */
    @Test
    public void openedTypeIsStartedAndMarkedDone() {
        // The type extra is set directly, so the screen opens in mode 2 without passing through
        // MainActivity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ExercisesTypeActivity.class).putExtra("type", 2);
        ExercisesTypeActivity activity = Robolectric.buildActivity(ExercisesTypeActivity.class, intent).setup().get();
        row(activity.findViewById(R.id.rv_exercises), 0).performClick();
        startDialog(activity).getActionButton(DialogAction.NEGATIVE).performClick();
        Intent start = started(activity, TrainingActivity.class);
        assertEquals(2, start.getIntExtra("training_mode", -1));
        Robolectric.buildActivity(TrainingActivity.class, start).setup().get().findViewById(R.id.actionButton).performClick();
        idle(47000);
        SQLiteDatabase db = ResultsDatabase.getInstance(activity).getReadableDatabase();
        // The finished run's count of 10 lands in the type-2 column.
        assertEquals(10, longForQuery(db, "SELECT exercise_type_2 FROM results_custom_training", null));
        assertEquals(1, longForQuery(db, "SELECT exercise_type_2 FROM results_dates", null));
    }

    /** Job 9: the saved-trainings button lists saved rows and a tap starts the stored type and model. */
    @Test
    public void savedWorkoutListsAndStarts() {
        ExercisesTypeActivity activity = openCustomWorkout();
        // Inserted directly before the saved list opens, so the list reads this row; the screen's
        // button for it is reached as the first child of the list's parent.
        ResultsDatabase.getInstance(activity).getWritableDatabase().execSQL("INSERT INTO custom_trainings_config"
                + " VALUES ('Push', 2, 2131231120, '{\"exerciseIds\":[5,2],\"counts\":[8,14]}')");
        ((ViewGroup) activity.findViewById(R.id.rv_exercises).getParent()).getChildAt(0).performClick();
        TrainingSavedActivity saved = Robolectric.buildActivity(TrainingSavedActivity.class,
                started(activity, TrainingSavedActivity.class)).setup().get();

        View item = row(saved.findViewById(R.id.rv_saved_trainings), 0);
        assertEquals("Push", ((TextView) item.findViewById(R.id.text_name)).getText().toString());
        // The image's drawable was created from the stored preview id.
        assertEquals(2131231120, shadowOf(((ImageView) item.findViewById(R.id.image_preview)).getDrawable()).getCreatedFromResId());
        item.performClick();
        Intent start = started(saved, TrainingActivity.class);
        assertEquals(2, start.getIntExtra("training_mode", -1));
        TrainingModel started = (TrainingModel) start.getSerializableExtra("training_model");
        assertEquals(Arrays.asList(5, 2), started.getExerciseIds());
        assertEquals(Arrays.asList(8, 14), started.getCounts());
    }
}
