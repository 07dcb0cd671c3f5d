/*
 * Drives GarnishActivity, started with a blue image and frame index 3, through synthetic touches
 * on the frame container, the frame and sticker dialogs, camera and gallery results, and the
 * capture that Next hands on. The photo's colour is read from the bitmap it shows, and the frame's
 * from one pixel of its background. After a touch the controls stay disabled until time is idled,
 * so tests idle before checking them or starting the next gesture. Sticker positions are worked
 * out from StickerView's centring, treating each sticker as a square whose side is a third of the
 * frame's shorter edge.
 */
package com.zalsaren.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;
import com.zalsaren.photoframes.sticker.StickerView;
import com.zalsaren.photoframes.utils.GalleryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The editor, from the photo and frame that the frame choice hands on. */
@RunWith(RobolectricTestRunner.class)
public class GarnishActivityTest {
    /**
     * Every control that assertControls expects to switch off and on together around a touch.
     */
    private static final int[] CONTROLS = {R.id.btnCamera, R.id.btnGallery, R.id.btnSticker, R.id.btnFrames, R.id.btnBack, R.id.btnNext};

    private File storage;
    private GarnishActivity activity;
    private FrameLayout frame;
    private ImageView photo;

    @Before
    public void start() throws Exception {
        storage = TestSupport.layOutExternalStorage();
        File picked = TestSupport.writeImage(new File(storage, "DCIM/photo.jpg"), Color.BLUE);
        // The frame extra is an index; with 3 the first test expects the light blue frame.
        Intent intent = new Intent().putExtra(GalleryUtils.selectedImagePathKey, picked.getAbsolutePath())
                .putExtra(GalleryUtils.selectedFrameImageKey, 3);
        activity = Robolectric.buildActivity(GarnishActivity.class, intent).setup().get();
        frame = activity.findViewById(R.id.mainframe);
        photo = activity.findViewById(R.id.img_movable);
    }

    private int frameColour() {
        // Reads the top-left pixel of the frame background to tell frames apart.
        return ((BitmapDrawable) activity.findViewById(R.id.image_frame).getBackground()).getBitmap().getPixel(0, 0);
    }

    private void assertControls(boolean enabled) {
        for (int id : CONTROLS) {
            assertEquals(enabled, activity.findViewById(id).isEnabled());
        }
    }

    private StickerView pickSticker(int position) {
        activity.findViewById(R.id.btnSticker).performClick();
        TestSupport.idleFor(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView grid = dialog.findViewById(R.id.dialog_recyclerView);
        // The sticker dialog lists 50 stickers in four columns.
        assertEquals(50, grid.getAdapter().getItemCount());
        assertEquals(4, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        grid.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.iv_like_image).performClick();
        assertFalse(dialog.isShowing());
        // New stickers are added last, above the frame's other children.
        return (StickerView) frame.getChildAt(frame.getChildCount() - 1);
    }

    /** Drags a finger from one point of the frame to another, as one touch. */
    private boolean drag(float fromX, float fromY, float toX, float toY) {
        // Only the down event's result is returned: true means some view took the gesture.
        boolean taken = TestSupport.touch(frame, MotionEvent.ACTION_DOWN, fromX, fromY);
        TestSupport.touch(frame, MotionEvent.ACTION_MOVE, toX, toY);
        TestSupport.touch(frame, MotionEvent.ACTION_UP, toX, toY);
        return taken;
    }

    @Test
    public void photoShowsUnderTheFrameAndMovesAndZoomsWithTheControlsOffDuringTheTouch() throws Exception {
        assertEquals(Color.BLUE, TestSupport.shownBitmap(photo).getPixel(30, 40));
        assertEquals(Color.parseColor("#039BE5"), frameColour());

        // A one-finger drag by (30,50) moves the photo by the same amount, since it starts
        // unscaled.
        TestSupport.touch(frame, MotionEvent.ACTION_DOWN, 100, 100);
        assertControls(false);
        TestSupport.touch(frame, MotionEvent.ACTION_MOVE, 130, 150);
        assertEquals(30f, photo.getTranslationX(), 0.01f);
        assertEquals(50f, photo.getTranslationY(), 0.01f);
        TestSupport.touch(frame, MotionEvent.ACTION_UP, 130, 150);
        // The controls stay off right after the touch ends and come back within a second of idle
        // time.
        assertControls(false);
        TestSupport.idleFor(1000);
        assertControls(true);

        TestSupport.touch(frame, MotionEvent.ACTION_DOWN, 100, 100);
        // Pointer-down with pointer index 1 packed into the action; the fingers start 50 apart.
        TestSupport.touch(frame, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 150, 100);
        // Spread to 100 apart: 100 / 50 doubles the scale.
        TestSupport.touch(frame, MotionEvent.ACTION_MOVE, 100, 100, 200, 100);
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);
        TestSupport.touch(frame, MotionEvent.ACTION_UP, 100, 100);
        TestSupport.idleFor(1000);
        assertControls(true);
    }

    @Test
    public void framesDialogPickReplacesTheFrameAndCancelClosesIt() {
        activity.findViewById(R.id.btnFrames).performClick();
        TestSupport.idleFor(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView frames = dialog.findViewById(R.id.recyclerView);
        assertEquals(10, frames.getAdapter().getItemCount());
        frames.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Color.parseColor("#E53935"), frameColour());

        activity.findViewById(R.id.btnFrames).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(Color.parseColor("#E53935"), frameColour());
    }

    @Test
    public void stickerIsAddedInEditAndIsMovedResizedRaisedAndDeleted() {
        StickerView first = pickSticker(0);
        // The expected sticker square, centred, with its side a third of the shorter frame edge.
        float side = Math.min(frame.getWidth(), frame.getHeight()) / 3f;
        float left = (frame.getWidth() - side) / 2f, top = (frame.getHeight() - side) / 2f;

        // A touch beside the sticker reaches the photo; one on it is the sticker's.
        assertTrue(drag(left - 20, top, left - 10, top));
        assertEquals(10f, photo.getTranslationX(), 0.01f);
        TestSupport.idleFor(1000);
        // On the sticker's centre, the sticker takes the gesture.
        assertTrue(TestSupport.touch(frame, MotionEvent.ACTION_DOWN, left + side / 2, top + side / 2));
        assertControls(false);
        // Dragged right by 1.2 sides, from the middle to 1.7 sides, which frees its old area.
        TestSupport.touch(frame, MotionEvent.ACTION_MOVE, left + side * 1.7f, top + side / 2);
        TestSupport.touch(frame, MotionEvent.ACTION_UP, left + side * 1.7f, top + side / 2);
        assertControls(true);
        TestSupport.idleFor(2000);
        // Moved to the right: its old place is the photo's again.
        assertTrue(drag(left + 5, top + 5, left + 10, top + 5));
        // The photo adds 5 to its earlier 10.
        assertEquals(15f, photo.getTranslationX(), 0.01f);
        TestSupport.idleFor(1000);

        // The second sticker comes on top; touching the first raises it again.
        StickerView second = pickSticker(5);
        assertSame(second, frame.getChildAt(frame.getChildCount() - 1));
        // A tap on the first sticker's new centre raises it over the second.
        drag(left + side * 1.7f, top + side / 2, left + side * 1.7f, top + side / 2);
        assertSame(first, frame.getChildAt(frame.getChildCount() - 1));
        TestSupport.idleFor(2000);

        // Tapped, it is in edit; its resize handle, at the bottom right, doubles it around its centre.
        drag(left + side / 2, top + side / 2, left + side / 2, top + side / 2);
        assertSame(second, frame.getChildAt(frame.getChildCount() - 1));
        // The resize handle at (left + side, top + side) is pulled half a side further out; the
        // distance from the centre grows from 0.707 to 1.414 sides, a factor of 2, and the angle
        // is kept, so there is no turn.
        drag(left + side, top + side, left + side * 1.5f, top + side * 1.5f);
        Bitmap drawn = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        second.draw(new Canvas(drawn));
        // Doubled, the sticker reaches half a side left of its old edge, so a point a quarter side
        // out is drawn.
        assertNotEquals(0, Color.alpha(drawn.getPixel((int) (left - side / 4), (int) (top + side / 2))));

        // Its delete handle, now at the new top left, takes it out of the frame.
        int count = frame.getChildCount();
        // Doubled around the centre, the top-left corner moves half a side up and left of the old
        // one, where the delete handle now is.
        drag(left - side / 2, top - side / 2, left - side / 2, top - side / 2);
        assertEquals(count - 1, frame.getChildCount());
        assertEquals(-1, frame.indexOfChild(second));
    }

    @Test
    public void cameraAndGalleryReplaceThePhotoAndNextCapturesWithoutTheEditBorder() throws Exception {
        ShadowActivity shadow = shadowOf(activity);
        activity.findViewById(R.id.btnCamera).performClick();
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is given a content URI, not a file path.
        assertEquals("content", ((Uri) camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getScheme());
        // Writes the file that the camera result is read from.
        TestSupport.writeImage(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Frames/image.tmp"), Color.GREEN);
        // Clearing the drawable means the pixel check proves that the result reloaded the photo.
        photo.setImageDrawable(null);
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertEquals(Color.GREEN, TestSupport.shownBitmap(photo).getPixel(30, 40));

        activity.findViewById(R.id.btnGallery).performClick();
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        // A cancelled pick leaves the photo unchanged.
        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertEquals(Color.GREEN, TestSupport.shownBitmap(photo).getPixel(30, 40));
        File yellow = TestSupport.writeImage(new File(storage, "Download/yellow.jpg"), Color.YELLOW);
        photo.setImageDrawable(null);
        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(yellow)));
        assertEquals(Color.YELLOW, TestSupport.shownBitmap(photo).getPixel(30, 40));

        pickSticker(2);
        // A window draws the frame again and again: the photo's cross-fade starts at the first.
        frame.draw(new Canvas(Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888)));
        // A second of idle time lets the fade finish before the capture.
        TestSupport.idleFor(1000);
        // Clears earlier started activities, so the next one read comes from Next.
        shadow.clearNextStartedActivities();
        activity.findViewById(R.id.btnNext).performClick();
        Bitmap capture = GalleryUtils.selectedBitmap;
        // The capture is the size of the frame container.
        assertEquals(frame.getWidth(), capture.getWidth());
        assertEquals(frame.getHeight(), capture.getHeight());
        float side = Math.min(frame.getWidth(), frame.getHeight()) / 3f;
        // The sticker is in the middle; where its delete handle was drawn, the photo shows.
        assertNotEquals(Color.YELLOW, capture.getPixel(frame.getWidth() / 2, frame.getHeight() / 2));
        // 6 px up and left of the sticker's corner lies within the delete handle's radius but
        // outside the bitmap.
        assertEquals(Color.YELLOW, capture.getPixel((int) ((frame.getWidth() - side) / 2f) - 6, (int) ((frame.getHeight() - side) / 2f) - 6));
        assertEquals(SavingActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        // Next hands the capture on through a static field and closes the editor.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backLeavesTheEditor() {
        activity.findViewById(R.id.btnBack).performClick();
        assertTrue(activity.isFinishing());
    }
}
