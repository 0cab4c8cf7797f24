package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A workout: exercise ids and their repeat counts, index-aligned. Travels as an intent extra and
 * is stored as JSON for saved workouts.
 */
public class TrainingModel implements Serializable {

    /**
     * Gson reads and writes these field names, so renaming them changes the JSON stored for saved
     * workouts and breaks reading older rows.
     */
    private ArrayList<Integer> exerciseIds;
    private ArrayList<Integer> counts;

    public ArrayList<Integer> getExerciseIds() {
        return exerciseIds;
    }

    public void setExerciseIds(ArrayList<Integer> exerciseIds) {
        this.exerciseIds = exerciseIds;
    }

    public ArrayList<Integer> getCounts() {
        return counts;
    }

    public void setCounts(ArrayList<Integer> counts) {
        this.counts = counts;
    }

    /**
     * Returns the same list as getCounts, since both read the counts field.
     */
    public ArrayList<Integer> getRepeatCounts() {
        return counts;
    }
}
