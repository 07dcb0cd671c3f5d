/*
 * Checks the albums list of saved images and the full-image screen opened from it. Each test gets
 * a fresh external storage root with a "Photo Frames" folder, where TestSupport.writeImage places
 * real image files. The albums screen opens an image for a result with its path as an extra.
 * FullImageActivity answers RESULT_OK only after a delete, and on that answer the albums screen
 * shrinks its list. The last test moves the "ad_sync_time" preference around the one-minute mark
 * and reads the private interstitialAd field to see whether back shows the ad.
 */
package com.zalsaren.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;
import com.zalsaren.photoframes.utils.GalleryUtils;
import com.zalsaren.photoframes.utils.PreferenceStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The saved albums and the full image of one of them. */
@RunWith(RobolectricTestRunner.class)
public class SavedAlbumsActivityTest {
    private File album;

    @Before
    public void start() {
        // The folder is only named here. Nothing creates it until writeImage calls mkdirs on a
        // file's parent.
        album = new File(TestSupport.layOutExternalStorage(), "Photo Frames");
        // GalleryUtils.selectedBitmap is static, so a bitmap left by another test would outlive
        // it. Clearing it keeps each test independent.
        GalleryUtils.selectedBitmap = null;
    }

    private SavedAlbumsActivity openAlbums() {
        return Robolectric.buildActivity(SavedAlbumsActivity.class).setup().get();
    }

    private static List<String> names(SavedAlbumsActivity albums) {
        List<String> names = new ArrayList<>();
        // Reads the folder again through GalleryUtils rather than the adapter, so a deleted file
        // shows up here even when the adapter has not changed.
        for (AlbumItem item : GalleryUtils.listImages(albums)) {
            names.add(item.getName());
        }
        return names;
    }

    private FullImageActivity openImage(File image) throws Exception {
        Intent intent = new Intent().putExtra(GalleryUtils.selectedImagePathKey, image.getPath());
        FullImageActivity full = Robolectric.buildActivity(FullImageActivity.class, intent).setup().get();
        // Every full-image screen is also checked for its ad banner before it is used.
        TestSupport.assertBannerShown(full);
        return full;
    }

    @Test
    public void albumsListSavedImagesNewestFirstAndADeletedOneLeavesTheList() throws Exception {
        // Nothing has been written yet, so the empty-list text shows.
        assertEquals(View.VISIBLE, openAlbums().findViewById(R.id.emptyTextView).getVisibility());
        // The names are written out of order so the sort is put to the test. The zero-padded
        // 1765500000123 must sort after 1765500001999 and before 1765500000001.
        for (String name : new String[]{"1765500001999.jpg", "1765500000001.jpg", "1765500003000.png", "1765500000123.jpeg", "1765500002500.jpg"}) {
            TestSupport.writeImage(new File(album, name));
        }
        // A text file in the folder must be left out, so only the five images are listed.
        new File(album, "notes.txt").createNewFile();

        SavedAlbumsActivity albums = openAlbums();
        TestSupport.assertBannerShown(albums);
        assertEquals(View.GONE, albums.findViewById(R.id.emptyTextView).getVisibility());
        // Newest first here means the larger number first: 3000, 2500, 1999, 0123, 0001 across the
        // .png, .jpg and .jpeg files alike.
        assertEquals(List.of("1765500003000.png", "1765500002500.jpg", "1765500001999.jpg", "1765500000123.jpeg", "1765500000001.jpg"), names(albums));
        RecyclerView list = albums.findViewById(R.id.coll_recyclerView);
        assertEquals(5, list.getAdapter().getItemCount());
        View second = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("1765500002500.jpg", ((TextView) second.findViewById(R.id.tv_file_name)).getText().toString());
        // writeImage fills with red by default, and the thumbnail loaded by Glide keeps that
        // pixel.
        assertEquals(Color.RED, TestSupport.shownBitmap(second.findViewById(R.id.iv_file_img)).getPixel(0, 0));

        // A tap on the file name is enough to open the image. Opening does not need the picture
        // itself.
        second.findViewById(R.id.tv_file_name).performClick();
        ShadowActivity.IntentForResult opened = shadowOf(albums).getNextStartedActivityForResult();
        // The albums screen uses request code 9 for the full-image screen.
        assertEquals(9, opened.requestCode);
        File image = new File(opened.intent.getStringExtra(GalleryUtils.selectedImagePathKey));
        assertEquals("1765500002500.jpg", image.getName());

        FullImageActivity full = openImage(image);
        full.findViewById(R.id.btnShare).performClick();
        // In the full-image screen, btnShare asks before deleting. The positive button confirms
        // the delete.
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(image.exists());
        assertEquals("Image Successfully deleted from Albums", ShadowToast.getTextOfLatestToast());
        full.onBackPressed();
        // A delete makes back answer RESULT_OK. The second test shows that without a delete the
        // answer is RESULT_CANCELED.
        assertEquals(Activity.RESULT_OK, shadowOf(full).getResultCode());

        // Delivering that result to the albums screen drops the image, taking the list from 5 to
        // 4.
        shadowOf(albums).receiveResult(opened.intent, Activity.RESULT_OK, null);
        assertEquals(4, list.getAdapter().getItemCount());
        assertFalse(names(albums).contains("1765500002500.jpg"));
        assertEquals(View.GONE, albums.findViewById(R.id.emptyTextView).getVisibility());
        // Four rounds of opening position 0 and answering RESULT_OK bring the adapter from 4 to 0.
        // The test deletes no file in these rounds, so the count follows the results rather than
        // the folder.
        for (int left = 4; left > 0; left--) {
            albums.onImageClick(0);
            shadowOf(albums).receiveResult(shadowOf(albums).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        }
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, albums.findViewById(R.id.emptyTextView).getVisibility());
    }

    @Test
    public void fullImageSharesAndSetsItsOwnImageAndReportsAFailedOrNeedlessDelete() throws Exception {
        // A cyan image lets the shown, shared and wallpaper pixels be told apart from the red
        // default.
        File image = TestSupport.writeImage(new File(album, "1765500000001.jpg"), Color.CYAN);
        FullImageActivity full = openImage(image);
        assertEquals(Color.CYAN, TestSupport.shownBitmap(full.findViewById(R.id.imgSave)).getPixel(0, 0));

        full.findViewById(R.id.btnSave).performClick();
        // In this screen btnSave shares: a chooser wraps the send intent, whose stream decodes to
        // the file's 60-pixel width.
        Intent send = shadowOf(full).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals(60, BitmapFactory.decodeStream(full.getContentResolver().openInputStream(stream)).getWidth());

        full.findViewById(R.id.btnWall).performClick();
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        // The wallpaper is set from the screen's own image, so its first pixel is cyan.
        assertEquals(Color.CYAN, shadowOf(WallpaperManager.getInstance(full)).getBitmap(WallpaperManager.FLAG_SYSTEM).getPixel(0, 0));

        full.onBackPressed();
        // No delete happened, so back answers RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(full).getResultCode());

        image.delete();
        full = openImage(image);
        full.findViewById(R.id.btnShare).performClick();
        // When the file is already missing, btnShare only shows a toast and opens no dialog to
        // confirm.
        assertEquals("Image already deleted...", ShadowToast.getTextOfLatestToast());

        // A folder under an image's name can't be deleted as a file.
        File folder = new File(album, "1765500000002.jpg");
        // The "inside" child keeps the folder non-empty, because File.delete would remove an empty
        // directory.
        new File(folder, "inside").mkdirs();
        full = openImage(folder);
        full.findViewById(R.id.btnShare).performClick();
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals("Something Wrong,try again...", ShadowToast.getTextOfLatestToast());
        // After the failure toast the folder is still on disk.
        assertTrue(folder.exists());
    }

    @Test
    public void backShowsTheInterstitialAtMostOnceAMinute() {
        // A sync 30000 ms ago is under a minute, so back must finish without showing the
        // interstitial.
        PreferenceStore.putLong(RuntimeEnvironment.getApplication(), "ad_sync_time", System.currentTimeMillis() - 30000);
        SavedAlbumsActivity albums = openAlbums();
        // interstitialAd is private, so it is read by reflection. isAdInvalidated turns true only
        // once show() has run.
        InterstitialAd interstitial = ReflectionHelpers.getField(albums, "interstitialAd");
        albums.onBackPressed();
        assertFalse(interstitial.isAdInvalidated());
        assertTrue(albums.isFinishing());

        // At exactly 60000 ms the minute has passed, so this time the interstitial is shown.
        PreferenceStore.putLong(albums, "ad_sync_time", System.currentTimeMillis() - 60000);
        albums = openAlbums();
        interstitial = ReflectionHelpers.getField(albums, "interstitialAd");
        long before = System.currentTimeMillis();
        albums.onBackPressed();
        assertTrue(interstitial.isAdInvalidated());
        // Showing the ad stores a new sync time no earlier than the moment before back was
        // pressed, which starts the next minute.
        assertTrue(PreferenceStore.getLong(albums, "ad_sync_time", 0) >= before);
    }
}
