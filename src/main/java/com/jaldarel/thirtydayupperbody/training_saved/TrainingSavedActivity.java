/*
 * Loads every row of custom_trainings_config once, in onCreate, into four index-aligned lists. The
 * inner adapter shows each row's name and preview image. Tapping a row calls startTraining with
 * that position, which sends the row's type as training_mode and its JSON configuration, parsed
 * into a TrainingModel, as training_model to TrainingActivity. The lists are not reloaded while
 * the screen stays open.
 */
package com.jaldarel.thirtydayupperbody.training_saved;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.jaldarel.thirtydayupperbody.R;
import com.jaldarel.thirtydayupperbody.training.TrainingActivity;

import java.util.ArrayList;

import app.training.ResultsDatabase;
import model.TrainingModel;

/**
 * Lists the saved custom workouts (custom_trainings_config); a tap starts the chosen one.
 */
public class TrainingSavedActivity extends AppCompatActivity {

    /**
     * Position i in all four lists describes the i-th cursor row.
     */
    private ArrayList<String> names = new ArrayList<>();
    private ArrayList<Integer> types = new ArrayList<>();
    private ArrayList<Integer> previews = new ArrayList<>();
    private ArrayList<String> configurations = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training_saved);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.saved_trainings);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // No selection, order or limit, so every row is read; columns are looked up by name, so
        // their order in the table does not matter.
        Cursor cursor = ResultsDatabase.getInstance(this).getWritableDatabase()
                .query("custom_trainings_config", null, null, null, null, null, null);
        while (cursor.moveToNext()) {
            names.add(cursor.getString(cursor.getColumnIndex("name")));
            types.add(cursor.getInt(cursor.getColumnIndex("type")));
            previews.add(cursor.getInt(cursor.getColumnIndex("preview")));
            configurations.add(cursor.getString(cursor.getColumnIndex("configuration")));
        }
        // Closed once all values are copied into the lists; the screen keeps no cursor.
        cursor.close();

        RecyclerView recyclerView = findViewById(R.id.rv_saved_trainings);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new SavedTrainingsAdapter());
    }

    private void startTraining(int position) {
        Intent intent = new Intent(this, TrainingActivity.class);
        // The stored type goes through unchanged, e.g. a row of type 2 starts with training_mode
        // 2.
        intent.putExtra("training_mode", types.get(position));
        // Gson builds the model from the stored JSON: {"exerciseIds":[5,2],"counts":[8,14]} gives
        // ids [5, 2] and counts [8, 14]. It travels as a Serializable extra.
        intent.putExtra("training_model", new Gson().fromJson(configurations.get(position), TrainingModel.class));
        startActivity(intent);
    }

    /**
     * Non-static inner class, so it reads the activity's lists and calls startTraining directly.
     */
    private class SavedTrainingsAdapter extends RecyclerView.Adapter<SavedTrainingsAdapter.SavedViewHolder> {

        class SavedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            ImageView previewImage;
            TextView nameText;

            SavedViewHolder(View itemView) {
                super(itemView);
                previewImage = itemView.findViewById(R.id.image_preview);
                nameText = itemView.findViewById(R.id.text_name);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // getAdapterPosition returns NO_POSITION while the holder is not bound to a
                // current item; without this check, startTraining would index the lists with -1.
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    startTraining(getAdapterPosition());
                }
            }
        }

        @Override
        public SavedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new SavedViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_saved_training, parent, false));
        }

        @Override
        public void onBindViewHolder(SavedViewHolder holder, int position) {
            holder.nameText.setText(names.get(position));
            holder.previewImage.setImageResource(previews.get(position));
        }

        @Override
        public int getItemCount() {
            return names.size();
        }
    }
}
