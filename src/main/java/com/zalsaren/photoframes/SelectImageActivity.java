/*
 * Shows every frame drawable from GalleryUtils.frameResIds as a one-column list for the photo
 * whose path arrives under GalleryUtils.selectedImagePathKey. Tapping a frame sends that path and
 * the tapped position on to GarnishActivity and closes this screen.
 */
package com.zalsaren.photoframes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.zalsaren.photoframes.utils.GalleryUtils;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.util.ArrayList;

public class SelectImageActivity extends BaseActivity implements ImageListAdapter.ImageClickListener {
    private String albumPath;
    private GridLayoutManager layoutManager;
    private ArrayList<Integer> imageIds;
    private String TAG="SelectImageActivity";

    @Override
    public void onImageClick(int position) {
        startActivity(
                new Intent(this,
                        GarnishActivity.class)
                        .putExtra(GalleryUtils.selectedImagePathKey, albumPath)
                        .putExtra(GalleryUtils.selectedFrameImageKey, position));
        // Finishing here means back from GarnishActivity skips the frame list.
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_images);
        if (GalleryUtils.enabled)
            initBanner(R.id.rootViewGroup);
        // This is null if the caller sent no path; it is passed on unchanged.
        albumPath = getIntent().getStringExtra(GalleryUtils.selectedImagePathKey);

        layoutManager = new GridLayoutManager(this, 1);

        showFrames();
    }

    /**
     * Fills a one-column grid with every id in GalleryUtils.frameResIds, in order, so positions
     * line up with that array.
     */
    private void showFrames() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        imageIds = new ArrayList<>();

        for (Integer i: GalleryUtils.frameResIds)
            imageIds.add(i);

        // Fixed size lets the RecyclerView skip relayout of itself when the adapter contents
        // change.
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(new ImageListAdapter(this, imageIds, R.layout.item_image));
    }

}
