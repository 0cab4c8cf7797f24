/*
 * Binds a fixed list of 30 day cards. Each card shows the day's completion percent in a circular
 * progress view, a check icon once the day reaches 100, or a star on rest positions. Percents are
 * read by position from the list the owner passes in, and taps are forwarded to an optional
 * OnDayClickListener as the adapter position.
 */
package com.jaldarel.thirtydayupperbody.training_course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.natasa.progressviews.CircleProgressBar;
import com.jaldarel.thirtydayupperbody.R;

import java.util.ArrayList;

public class DayListAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnDayClickListener listener;
    /**
     * Must hold at least 30 Integer entries in day order, because bindDay indexes it by position
     * for every one of the 30 rows.
     */
    private ArrayList percents;
    private int highlightColor;
    /**
     * Set in onCreateViewHolder, which runs before the first bind that reads it.
     */
    private int textColor;
    public DayListAdapter(Context context, ArrayList percents){
        this.context = context;
        this.percents = percents;
    }

    public class DayViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        CircleProgressBar progressView;
        ImageView icon;
        TextView dayLabel;
        CardView card;
        public DayViewHolder(View itemView) {
            super(itemView);
            progressView = itemView.findViewById(R.id.circle_progress);
            icon = itemView.findViewById(R.id.photo_exercise);
            dayLabel = itemView.findViewById(R.id.title_day);
            card = itemView.findViewById(R.id.card_day);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Taps are ignored until setOnDayClickListener has been called.
            if(listener!=null){
                listener.onDayClick(getAdapterPosition());
            }
        }
    }

    @Override
    public int getItemCount() {
        // Fixed course length, independent of percents.size().
        return 30;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DayViewHolder dvh = (DayViewHolder)holder;
        bindDay(dvh, position);
    }

    public void bindDay(DayViewHolder holder, int position){
        // Bound views are never reused. Neither icon branch below is undone for ordinary days, so
        // this stops a check or star set for one day from appearing on another row.
        holder.setIsRecyclable(false);
        // Rows are zero-based and labels one-based, so position 0 reads as day 1.
        holder.dayLabel.setText(context.getString(R.string.view_title_day)+" "+Integer.toString(position+1));
        holder.progressView.setTextColor(textColor);
        holder.progressView.setText(percents.get(position)+"%");
        holder.progressView.setTextSize(25);
        holder.progressView.setProgress((Integer) percents.get(position));
        // A finished day shows the check even on a rest position: position 3 at 100 gets the
        // check, while position 3 at 0 gets the star.
        if((Integer)percents.get(position)==100){
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.icon.setImageResource(R.drawable.ic_check_day);
        }else if(position == 3 || position == 7 || position == 11 || position == 15 || position == 22 || position == 27) {
            // Rest days get a star instead of the progress circle
            holder.progressView.setVisibility(View.INVISIBLE);
            holder.icon.setImageResource(R.drawable.ic_star_day);
        }
    }

    public interface OnDayClickListener {
        void onDayClick(int position);
    }

    public void setOnDayClickListener(OnDayClickListener listener){
        this.listener = listener;
    }

    @Override
    public DayViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.card_day, parent, false);
        DayViewHolder dvh = new DayViewHolder(v);
        this.highlightColor = context.getResources().getColor(R.color.ThinBlue);
        this.textColor = context.getResources().getColor(R.color.ThickBlue);
        return dvh;
    }
}
