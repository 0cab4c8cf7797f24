package model;

import java.util.ArrayList;

/**
 * A level's 30-day plan as stored in the assets training_*.json.
 */
public class TrainingPlan {

    /**
     * Set by Gson from the "days" key; stays null when the JSON lacks it.
     */
    private ArrayList<TrainingDay> days;

    public ArrayList<TrainingDay> getDays() {
        return days;
    }
}
