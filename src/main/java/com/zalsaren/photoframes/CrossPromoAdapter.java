/*
 * Grid adapter for promoted apps: each cell shows a model's label and an image that Glide loads
 * from the model. Clicks on a cell pass its position and model to the context, which must
 * implement CrossPromoClickListener. A null list is shown as zero items.
 */
package com.zalsaren.photoframes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zalsaren.photoframes.custom.CrossAppsModel;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.util.List;

public class CrossPromoAdapter extends RecyclerView.Adapter {

    private int layoutId;
    private List<CrossAppsModel> items;
    private CrossPromoClickListener listener;
    private Context context;

    public CrossPromoAdapter(int layoutId, List<CrossAppsModel> items, Context context) {
        this.layoutId = layoutId;
        this.items = items;
        this.context = context;
        // The context doubles as the click listener, so a context that does not implement the
        // interface throws ClassCastException here.
        this.listener = (CrossPromoClickListener) context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPromoViewHolder(parent, viewType);
    }

    /**
     * Inflates the given layout without attaching it, leaving the RecyclerView to add it.
     */
    public CrossPromoViewHolder createPromoViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
        return new CrossPromoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast is safe because onCreateViewHolder only returns CrossPromoViewHolder.
        bindPromoViewHolder((CrossPromoViewHolder) holder, position);
    }

    public void bindPromoViewHolder(CrossPromoViewHolder holder, final int position) {
        final CrossAppsModel myItem = items.get(position);
        holder.label.setText(myItem.getCrossLabel());
        Glide.with(context).load(myItem.getCrossImage()).into(holder.logo);
    }

    @Override
    public int getItemCount() {
        // Null-safe, so a null list gives an empty grid rather than an exception.
        return items == null ? 0 : items.size();
    }

    class CrossPromoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView label;
        public ImageView logo;

        public CrossPromoViewHolder(View itemView) {
            super(itemView);
            // The whole cell is clickable, not just the label or image.
            itemView.setOnClickListener(this);
            label = itemView.findViewById(R.id.promo_label);
            logo = itemView.findViewById(R.id.promo_logo);
        }

        @Override
        public void onClick(View view) {
            // Reads the current adapter position at click time, so the listener receives the item
            // now at that position.
            listener.onPromoClick(getAdapterPosition(), items.get(getAdapterPosition()));
        }
    }

    public interface CrossPromoClickListener {
        void onPromoClick(int itemPosition, CrossAppsModel myListModel);
    }
}
