/*
 * Adapter for a list of drawable resource ids, inflating each row from a layout chosen by the
 * caller. Glide loads each id into the row's logo view with both memory and disk caching turned
 * off and a crossfade. Tapping a row passes its current position to the context, which must
 * implement ImageClickListener.
 */
package com.zalsaren.photoframes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.util.ArrayList;
import java.util.List;

public class ImageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private ImageClickListener listener;
    /**
     * The empty default is replaced by the constructor argument, which is held by reference.
     */
    private List<Integer> imageIds = new ArrayList<>();
    private int layoutId;
    public LayoutInflater inflater;

    public ImageListAdapter(Context context, List<Integer> imageIds, int layoutId) {
        this.context = context;
        this.imageIds = imageIds;
        // The context acts as the click listener, so it must implement ImageClickListener or this
        // cast throws.
        this.listener = (ImageClickListener) context;
        this.layoutId = layoutId;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);


    }

    @Override
    public int getItemCount() {
        return imageIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ImageViewHolder) {
            ImageListAdapter.ImageViewHolder galleryRow = (ImageListAdapter.ImageViewHolder) holder;

            // With both caches off, every bind decodes the resource again instead of reusing an
            // earlier result.
            Glide.with(context)
                    .load(imageIds.get(position))
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(galleryRow.logo);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The layout must contain a view with id logo, which the view holder looks up.
        View view = LayoutInflater.from(context)
                .inflate(layoutId, parent, false);
        return new ImageListAdapter.ImageViewHolder(view);
    }


    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView logo;

        public ImageViewHolder(View itemView) {
            super(itemView);

            logo = itemView.findViewById(R.id.logo);
            // The whole row is clickable here, unlike FileListAdapter, which listens only on the
            // thumbnail and name.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Log.e("ImagesAdapter", "onClick: " + getAdapterPosition());
            listener.onImageClick(getAdapterPosition());
        }
    }

    /**
     * Package-private, so only classes in this package can implement it. Both FileListAdapter and
     * this adapter report clicks through onImageClick.
     */
    interface ImageClickListener {
        void onImageClick(int itemPosition);
    }
}
