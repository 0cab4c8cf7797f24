/*
 * Loads the training plan for the level stored under the "level" preference from a JSON asset and
 * returns one day of it. Every call reopens and reparses the asset with Gson; nothing is cached.
 */
package app.training;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;

import model.TrainingDay;
import model.TrainingPlan;

public class TrainingRepository {

    private Context appContext;
    private SharedPreferences preferences;

    public TrainingRepository(Context appContext) {
        this.appContext = appContext;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    public TrainingDay getTrainingDay(int day) {
        InputStream inputStream = null;
        Gson gson = new Gson();
        String json;
        try {

            // Level 1 and 2 pick the intermediate and advanced files; unset, 0 or any other value
            // falls back to beginner.
            switch (preferences.getInt("level", 0)) {
                case 1:
                    inputStream = appContext.getAssets().open("training_intermediate.json");
                    break;
                case 2:
                    inputStream = appContext.getAssets().open("training_advanced.json");
                    break;
                default:
                    inputStream = appContext.getAssets().open("training_beginner.json");

            }

            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");

            TrainingPlan trainingPlan = gson.fromJson(json, TrainingPlan.class);

            // day is passed straight to get, with no offset.
            return trainingPlan.getDays().get(day);

        } catch (IOException ex) {
            ex.printStackTrace();
            // Callers get null when the asset can't be opened or read.
            return null;
        }

    }
}
