/*
 * Shows the exercise list and keeps a selection flag and a repeat count for every row in its own
 * lists, indexed by adapter position. Tapping a row passes its current count to onExerciseToggled
 * and flips the row's flag. The plus and minus buttons change the stored count and report the
 * change to onQuantityChanged. Binding shows the count badge only on selected rows.
 */
package com.jaldarel.thirtydayupperbody.exercises_type;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldarel.thirtydayupperbody.R;

import java.util.ArrayList;

public class ExercisesTypeAdapter extends RecyclerView.Adapter<ExercisesTypeAdapter.ExerciseViewHolder> {

    /**
     * selected and counts are built in the constructor with one entry per name; descriptions and
     * images are read at the same positions, so they must be at least as long as names.
     */
    private ArrayList names, descriptions, images, selected, counts;
    private OnExerciseChangeListener listener;

    public ExercisesTypeAdapter(ArrayList names, ArrayList descriptions, ArrayList images) {
        this.counts = new ArrayList();
        this.names = names;
        this.descriptions = descriptions;
        this.images = images;
        // Список selected содержит информацию о выделении элементов
        this.selected = new ArrayList();
        // Every row starts unselected with a count of 10.
        for (int i = 0; i < names.size(); i++) {
            selected.add(false);
            counts.add(10);
        }
    }

    /**
     * Implemented by the screen that owns the workout model; positions passed here are adapter
     * positions, not exercise ids.
     */
    public interface OnExerciseChangeListener {

        void onQuantityChanged(int position, int change);

        void onExerciseToggled(int position, int count);
    }

    public class ExerciseViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView imageView;
        TextView nameText, descriptionText, countText;
        RelativeLayout badgeLayout;
        Button buttonMinus, buttonPlus;

        public ExerciseViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.iv_icons);
            nameText = itemView.findViewById(R.id.tv_exercise_type);
            descriptionText = itemView.findViewById(R.id.tv_exercises__description);
            badgeLayout = itemView.findViewById(R.id.layout_badge);
            buttonMinus = itemView.findViewById(R.id.button_minus);
            buttonMinus.setOnClickListener(this);
            buttonPlus = itemView.findViewById(R.id.button_plus);
            buttonPlus.setOnClickListener(this);
            countText = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == buttonPlus.getId()) {
                // Clicks are ignored when no listener is set or when the holder has no current
                // adapter position.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Plus raises the stored count by one, for example 10 to 11, reports +1, and
                    // writes the new number straight into the row without rebinding it.
                    int count = (int) counts.get(getAdapterPosition()) + 1;
                    counts.set(getAdapterPosition(), count);
                    listener.onQuantityChanged(getAdapterPosition(), 1);
                    countText.setText(Integer.toString(count));
                }
            } else if (v.getId() == buttonMinus.getId()) {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    int count = (int) counts.get(getAdapterPosition());
                    // Minus never takes a count below 1: a count of 2 becomes 1, while a count of
                    // 1 stays unchanged and nothing is reported.
                    if (count > 1) {
                        counts.set(getAdapterPosition(), count - 1);
                        listener.onQuantityChanged(getAdapterPosition(), -1);
                        countText.setText(Integer.toString(count - 1));
                    }
                }
            } else {
                // The listener gets the count before the flag flips, so a newly selected row is
                // added with the count shown at the moment of the tap.
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // Сообщить слушателю о нажатии на элемент
                    listener.onExerciseToggled(getAdapterPosition(), (int) counts.get(getAdapterPosition()));

                    // Изменяем список selected
                    if (!(boolean) selected.get(getAdapterPosition())) {
                        selected.set(getAdapterPosition(), true);
                    } else {
                        selected.set(getAdapterPosition(), false);
                    }

                    // Rebinding every row makes the badge visibility follow the new flag.
                    notifyDataSetChanged();
                }
            }
        }
    }

    @Override
    public ExerciseViewHolder onCreateViewHolder(ViewGroup container, int viewType) {
        View view = LayoutInflater.from(container.getContext())
                .inflate(R.layout.item_exercise, container, false);
        return new ExerciseViewHolder(view);
    }

    public void setListener(OnExerciseChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    @Override
    public void onBindViewHolder(ExerciseViewHolder holder, int position) {
        bindItem(holder, position);
    }


    public void bindItem(final ExerciseViewHolder holder, int position) {
        // Holders are marked non-recyclable, so each bound row keeps its own views.
        holder.setIsRecyclable(false);
        // Имя
        holder.nameText.setText((String) names.get(position));
        // Описание
        holder.descriptionText.setText((String) descriptions.get(position));
        // Картинка
        holder.imageView.setImageResource((int) images.get(position));
        // Если выбран => показать бейдж, установить количество повторений
        if ((boolean) selected.get(position)) {
            // The count text is only written for selected rows; hidden badges keep whatever text
            // they last had.
            holder.badgeLayout.setVisibility(View.VISIBLE);
            holder.countText.setText(((Integer) counts.get(position)).toString());
        }
        // Если нет => спрятать бейдж
        else {
            holder.badgeLayout.setVisibility(View.INVISIBLE);
        }
    }
}
