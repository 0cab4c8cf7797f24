/*
 * Supplies the main screen's fixed set of cards from one inflated catalog layout, filling each by
 * its position. Each holder forwards its clicks, with the card's adapter position, to a listener
 * that the host activity sets. MainActivity picks the screen to open from that position, so the
 * order of cases in bindItem must match the order in its onItemSelected.
 */
package com.jaldarel.thirtydayupperbody.main_screen;

import app.training.AppActions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldarel.thirtydayupperbody.R;

public class MainAdapter extends RecyclerView.Adapter<MainAdapter.CardViewHolder> {
    private Context context;
    private OnItemClickListener itemClickListener;

    public MainAdapter(Context context) {
        this.context = context;
    }

    public interface OnItemClickListener {
        void onItemSelected(int cardPosition);
    }

    /**
     * Holds the views of one card and acts as its click listener.
     */
    public class CardViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        LinearLayout cardLayout;
        ImageView cardImage;
        TextView titleView, subtitleView, detailView;

        public CardViewHolder(View view) {
            super(view);
            cardImage = view.findViewById(R.id.image_card);
            cardLayout = view.findViewById(R.id.layout_card);
            titleView = view.findViewById(R.id.text_title);
            subtitleView = view.findViewById(R.id.text_subtitle);
            detailView = view.findViewById(R.id.text_card_level);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Clicks before a listener is set are ignored.
            if (itemClickListener != null) {
                itemClickListener.onItemSelected(getAdapterPosition());
            }
        }
    }

    @Override
    public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.row_card_catalog, parent, false);
        return new CardViewHolder(view);
    }

    /**
     * Card 0 shows the course title and the current level label. Card 1 also replaces the card
     * layout background, which card 0 never resets.
     */
    public void bindItem(CardViewHolder holder, int cardPosition) {
        // Turning off recycling keeps a holder from being reused, so card 1's layout background
        // cannot show up on card 0.
        holder.setIsRecyclable(false);
        switch (cardPosition) {
            case 0:
                holder.titleView.setText(context.getString(R.string.main_menu_training_course_title));
                holder.subtitleView.setText(context.getString(R.string.main_menu_training_course_subtitle));
                holder.cardImage.setBackgroundResource(R.drawable.card_upper_body);
                holder.detailView.setText(AppActions.getLevelLabel(context));
                break;
            case 1:
                holder.titleView.setText(context.getString(R.string.main_menu_merge_type_title));
                holder.subtitleView.setText(context.getString(R.string.main_menu_merge_type_subtitle));
                holder.cardImage.setBackgroundResource(R.drawable.merge_card_image);
                holder.cardLayout.setBackgroundResource(R.drawable.merge_card_category);
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Only positions 0 and 1 are bound, so only those two cards are shown.
        return 2;
    }

    @Override
    public void onBindViewHolder(CardViewHolder holder, int position) {
        bindItem(holder, position);
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
