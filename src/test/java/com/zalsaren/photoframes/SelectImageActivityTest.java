/*
 * Opens the frame choice screen with a photo path and checks that a frame tap hands both the path
 * and the frame's position to GarnishActivity. The list must hold ten frames. The second frame's
 * first pixel identifies which frame image is drawn at position 1. After the tap the screen
 * finishes, so back does not return to it.
 */
package com.zalsaren.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;

import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;
import com.zalsaren.photoframes.utils.GalleryUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The frame choice lists the ten frames in order and hands the pick to the editor. */
@RunWith(RobolectricTestRunner.class)
public class SelectImageActivityTest {

    @Test
    public void tappingAFrameOpensTheEditorWithThePhotoAndThatFrame() throws Exception {
        // The path is only passed along, so it does not have to exist on disk.
        Intent intent = new Intent().putExtra(GalleryUtils.selectedImagePathKey, "/storage/DCIM/beach.jpg");
        SelectImageActivity activity = Robolectric.buildActivity(SelectImageActivity.class, intent).setup().get();
        TestSupport.assertBannerShown(activity);
        RecyclerView list = activity.findViewById(R.id.recyclerView);
        assertEquals(10, list.getAdapter().getItemCount());

        // Adapter positions count from 0, so position 1 is the second frame.
        RecyclerView.ViewHolder second = list.findViewHolderForAdapterPosition(1);
        // res02 is the second frame: its border is purple.
        assertEquals(Color.parseColor("#8E24AA"), TestSupport.shownBitmap(second.itemView.findViewById(R.id.logo)).getPixel(0, 0));
        // A tap anywhere on the item view is enough to choose the frame.
        second.itemView.performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(GarnishActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("/storage/DCIM/beach.jpg", next.getStringExtra(GalleryUtils.selectedImagePathKey));
        // The frame goes on as its adapter position, 1 here, and -1 as the default would show a
        // missing extra.
        assertEquals(1, next.getIntExtra(GalleryUtils.selectedFrameImageKey, -1));
        // Choosing a frame finishes this screen.
        assertTrue(activity.isFinishing());
    }
}
