/*
 * Binds one RecyclerView row per position from three parallel raw lists: a String name, an Integer
 * drawable id for the preview and a count. The row count comes from names, so previews and counts
 * must be at least as long as names, or binding fails with an index error.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldarel.thirtydayupperbody.R;

import java.util.ArrayList;

/**
 * Rows of the day's exercise list: preview image, name and repeat count, index-aligned lists.
 */
public class ExerciseListAdapter extends RecyclerView.Adapter<ExerciseListAdapter.ExerciseViewHolder> {

    private Context context;
    /**
     * Raw lists kept by reference from the constructor, so the caller's later edits show up after
     * the adapter is notified.
     */
    private ArrayList names;
    private ArrayList previews;
    private ArrayList counts;

    public ExerciseListAdapter(Context context, ArrayList names, ArrayList previews, ArrayList counts) {
        this.context = context;
        this.names = names;
        this.previews = previews;
        this.counts = counts;
    }

    public class ExerciseViewHolder extends RecyclerView.ViewHolder {
        ImageView previewImage;
        TextView nameText, countText;

        public ExerciseViewHolder(View itemView) {
            super(itemView);
            previewImage = itemView.findViewById(R.id.image_preview);
            nameText = itemView.findViewById(R.id.text_name);
            countText = itemView.findViewById(R.id.text_count);
        }
    }

    @Override
    public ExerciseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false: the parent supplies the layout params, and RecyclerView attaches
        // the view itself.
        View view = LayoutInflater.from(context).inflate(R.layout.item_day_exercise, parent, false);
        return new ExerciseViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ExerciseViewHolder holder, int position) {
        // A preview entry that is not an Integer fails here with ClassCastException.
        holder.previewImage.setImageResource((Integer) previews.get(position));
        holder.nameText.setText((String) names.get(position));
        // The count is shown with an "x" prefix, e.g. 12 becomes "x12".
        holder.countText.setText("x" + counts.get(position));
    }

    @Override
    public int getItemCount() {
        return names.size();
    }
}
