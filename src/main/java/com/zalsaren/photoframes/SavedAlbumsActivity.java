/*
 * Lists the saved images returned by GalleryUtils.listImages in a one-column grid and opens a
 * tapped image in FullImageActivity under request code 9. The tapped index is kept in
 * selectedPosition so that, when FullImageActivity returns RESULT_OK, removeViewedImage drops that
 * same entry. That index is only valid while the list stays unchanged between the tap and the
 * result. When ads are enabled, a banner and an interstitial load at creation, and back shows the
 * interstitial only once a minute has passed since the stored ad_sync_time.
 */
package com.zalsaren.photoframes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.zalsaren.photoframes.utils.GalleryUtils;
import com.zalsaren.photoframes.utils.PreferenceStore;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.util.ArrayList;

public class SavedAlbumsActivity extends BaseActivity implements ImageListAdapter.ImageClickListener {
    private FileListAdapter albumAdapter;
    TextView emptyText;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    /**
     * onCreate replaces this with the scanned list, and the adapter is given that same reference.
     */
    private ArrayList<AlbumItem> albums = new ArrayList<>();
    private String TAG = "SavedAlbumsActivity";
    /**
     * Index of the last tapped item, used later by removeViewedImage.
     */
    private int selectedPosition = 0;

    @Override
    public void onImageClick(int index) {
        try {
            this.selectedPosition = index;
            Intent intent = new Intent(this, FullImageActivity.class);
            intent.putExtra(GalleryUtils.selectedImagePathKey, albums.get(index).getPath());
            // Request code 9 must match the check in onActivityResult.
            startActivityForResult(intent, 9);
            Log.e(TAG, "Rowan before fileList Check Size ${filesList!!.size}");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the viewer removes the item; leaving it with back returns
        // RESULT_CANCELED and the list stays unchanged.
        if (requestCode == 9 && resultCode == RESULT_OK) {
            removeViewedImage();
        }
    }

    /**
     * Removes the entry just viewed from both the list and the adapter, then shows the empty text
     * once none remain.
     */
    private void removeViewedImage() {
        albums.remove(selectedPosition);
        albumAdapter.removeItem(selectedPosition);
        emptyText.setVisibility(albums.size() > 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        if (GalleryUtils.enabled) {
            long minDelay = 60000;
            long storedOffsetTime = PreferenceStore.getLong(this, "ad_sync_time", 0);
            long currentTime = System.currentTimeMillis();
            // A time that was never stored reads as 0, so the check passes on first use. For
            // example, with 1,000,000 ms stored, a current time of 1,059,999 ms fails and
            // 1,060,000 ms passes.
            boolean isMinuteCompleted = (storedOffsetTime) + minDelay <= currentTime;
            if (isMinuteCompleted) {
                Log.e(TAG, "onBackPressed: one minute  completed");
                this.showAdIfLoaded();
            } else {
                Log.e(TAG, "onBackPressed: one minute not completed");
            }

        }
        // Back always goes ahead after the optional ad; the ad does not take the place of leaving.
        super.onBackPressed();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saved_albums);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (GalleryUtils.enabled) {
            initBanner(R.id.rootViewGroup);
            loadInterstitialAd(true, getResources().getString(R.string.fb_full_screen_ad_2));

        }
        this.setTitle("Saved Albums");
        recyclerView = findViewById(R.id.coll_recyclerView);
        emptyText = findViewById(R.id.emptyTextView);
        albums = GalleryUtils.listImages(SavedAlbumsActivity.this);
        Log.e(TAG, "Rowan fileList Check Size ${filesList!!.size}");
        // The empty-state text is visible only when the scan found nothing.
        if (albums.size() > 0) {
            emptyText.setVisibility(View.GONE);
        } else {
            emptyText.setVisibility(View.VISIBLE);
        }

        // A span count of 1 gives a single-column list.
        layoutManager = new GridLayoutManager(this, 1);
        recyclerView.setLayoutManager(layoutManager);
        albumAdapter = new FileListAdapter(this, albums);
        recyclerView.setAdapter(albumAdapter);
    }


}
