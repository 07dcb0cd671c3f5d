/*
 * List adapter for AlbumItem entries: each row shows the item's name and a thumbnail that Glide
 * loads from its path with a crossfade. Taps on the thumbnail or the name pass the current
 * position to the context as an ImageListAdapter.ImageClickListener. The list passed in is held by
 * reference, so callers change its contents and then notify this adapter.
 */
package com.zalsaren.photoframes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.util.ArrayList;

public class FileListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context context;
    private ImageListAdapter.ImageClickListener listener;
    private ArrayList<AlbumItem> files;
    public LayoutInflater inflater;

    /**
     * Only notifies the RecyclerView, so the caller must remove the entry from the shared list
     * first, keeping getItemCount in step with the animation.
     */
    public void removeItem(int position) {
        notifyItemRemoved(position);
        // Rebinds the rows from the removed position onward so their click positions shift down by
        // one.
        notifyItemRangeChanged(position, files.size());
        Log.e("FilesAdapter", "Jordan Check Items Size ${mItems!!.size}");
    }

    public FileListAdapter(Context context, ArrayList<AlbumItem> files) {
        this.context = context;
        this.files = files;
        // The context must implement ImageClickListener or this cast throws ClassCastException.
        listener = (ImageListAdapter.ImageClickListener) context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getItemCount() {
        return files.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FileListAdapter.FileViewHolder) {
            FileListAdapter.FileViewHolder fileViewHolder = (FileListAdapter.FileViewHolder) holder;

            AlbumItem item = files.get(position);
            // Null entries are skipped and nothing is bound for them.
            if (item != null) {
                fileViewHolder.fileName.setText(item.getName());
                Glide.with(context)
                        .load(item.getPath())
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(fileViewHolder.thumbnail);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.file_list_item, parent, false);
        return new FileListAdapter.FileViewHolder(view);
    }


    public class FileViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public ImageView thumbnail;
        public TextView fileName;

        public FileViewHolder(View itemView) {
            super(itemView);

            thumbnail = itemView.findViewById(R.id.iv_file_img);
            fileName = itemView.findViewById(R.id.tv_file_name);
            // Only the thumbnail and name react to taps, not the rest of the row.
            thumbnail.setOnClickListener(this);
            fileName.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            Log.e("FilesAdapter", "onClick: " + getAdapterPosition());
            // The position comes from the adapter at click time, so it reflects earlier removals.
            listener.onImageClick(getAdapterPosition());
        }
    }

}
