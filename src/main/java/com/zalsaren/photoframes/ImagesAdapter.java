/*
 * A RecyclerView adapter that shows drawable resource ids as images and reports taps back to its
 * hosting context. The constructor takes the ids, and the context doubles as the click listener.
 * onCreateViewHolder inflates item_gallery for each row. onBindViewHolder loads each id with Glide
 * with caching turned off. Each holder forwards a tap on its image to the listener, passing the
 * resource id at its current adapter position.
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

public class ImagesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private ArrayList<Integer> imageIds;
    private String title;
    private ItemClickListener listener;
    public LayoutInflater inflater;

    public ImagesAdapter(Context context, ArrayList<Integer> imageIds, String title) {
        this.context = context;
        this.imageIds = imageIds;
        this.title = title;
        // The context must implement ItemClickListener, otherwise this cast throws
        // ClassCastException as soon as the adapter is built.
        listener = (ItemClickListener) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getItemCount() {
        // One row per entry, including any null ids.
        return imageIds.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Holders of any other type are left unbound.
        if (!(holder instanceof ImagesAdapter.ImageViewHolder)) {
            return;
        }
        ImagesAdapter.ImageViewHolder imageViewHolder = (ImagesAdapter.ImageViewHolder) holder;

        Integer imageId = imageIds.get(position);

        // Null entries start no load.
        if (imageId != null) {

            // Skipping both the memory and the disk cache makes every bind decode the resource
            // afresh; the cross-fade animates each image in.
            Glide.with(this.context)
                    .load(imageId)
                    .apply(RequestOptions.skipMemoryCacheOf(true))
                    .apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE))
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(imageViewHolder.imageView);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent is passed so the row gets proper layout params, and attach is false because
        // RecyclerView adds the view itself.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.item_gallery, parent, false);

        return new ImagesAdapter.ImageViewHolder(view);
    }

    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView imageView;

        public ImageViewHolder(View v) {
            super(v);
            imageView = v.findViewById(R.id.iv_like_image);
            // Only the image responds to taps, not the whole row.
            imageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition reflects the current data position, so the id read below matches
            // the tapped row.
            int position = getAdapterPosition();
            Log.e("ImagesAdapter", "onClick: "+position );
            // The listener receives the resource id itself, not the position.
            listener.onItemClick(imageIds.get(position));

        }
    }

}
