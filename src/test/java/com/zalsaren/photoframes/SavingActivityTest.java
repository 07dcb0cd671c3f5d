/*
 * Checks SavingActivity, which takes a bitmap from the static GalleryUtils.selectedBitmap and
 * saves, shares or sets it as wallpaper. Each test gives it a fresh external storage root and a 40
 * by 50 magenta capture, so sizes and pixels can be traced back to that capture. Saving writes a
 * JPEG into "Photo Frames" named by the current time in milliseconds. It keeps a progress dialog
 * up for 3000 ms of looper time, and the interstitial shows as the dialog closes. Share and
 * wallpaper are checked through the started chooser and the wallpaper manager.
 */
package com.zalsaren.photoframes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.facebook.ads.InterstitialAd;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;
import com.zalsaren.photoframes.utils.GalleryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** The saving screen saves, shares and sets as wallpaper the editor's capture. */
@RunWith(RobolectricTestRunner.class)
public class SavingActivityTest {
    private File storage;
    private Bitmap capture;
    private SavingActivity activity;

    @Before
    public void start() {
        storage = TestSupport.layOutExternalStorage();
        // Being 40 wide and 50 high, the capture is easy to recognise by its width in the saved
        // and shared files.
        capture = Bitmap.createBitmap(40, 50, Bitmap.Config.ARGB_8888);
        capture.eraseColor(Color.MAGENTA);
        // The activity reads its image from this static field during setup, so the field must be
        // set before the activity is built.
        GalleryUtils.selectedBitmap = capture;
        activity = Robolectric.buildActivity(SavingActivity.class).setup().get();
    }

    @Test
    public void saveWritesAJpegNamedByTheTimeAndAfterTheProgressShowsTheInterstitial() {
        TestSupport.assertBannerShown(activity);
        // assertSame shows the screen displays the same Bitmap object, not a copy.
        assertSame(capture, ((BitmapDrawable) ((ImageView) activity.findViewById(R.id.imgSave)).getDrawable()).getBitmap());
        long before = System.currentTimeMillis();
        activity.findViewById(R.id.btnSave).performClick();

        File[] saved = new File(storage, "Photo Frames").listFiles();
        assertEquals(1, saved.length);
        // A file named 1765500003000.jpg parses to 1765500003000, which must lie between the times
        // taken before and after the click.
        long time = Long.parseLong(saved[0].getName().replace(".jpg", ""));
        assertTrue(time >= before && time <= System.currentTimeMillis());
        assertEquals(40, BitmapFactory.decodeFile(saved[0].getPath()).getWidth());

        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        InterstitialAd interstitial = ReflectionHelpers.getField(activity, "interstitialAd");
        // At 2999 ms the delayed step has not yet run: the progress dialog stays up and the ad has
        // not been shown.
        TestSupport.idleFor(2999);
        assertTrue(progress.isShowing());
        assertFalse(interstitial.isAdInvalidated());
        // The last millisecond reaches 3000, so the dialog closes and the interstitial shows,
        // which invalidates it.
        TestSupport.idleFor(1);
        assertFalse(progress.isShowing());
        assertTrue(interstitial.isAdInvalidated());
    }

    @Test
    public void aSaveThatCannotWriteSaysSoAndClosesTheProgress() throws Exception {
        // A plain file named "Photo Frames" takes the folder's place, so the save cannot create it
        // and fails.
        new File(storage, "Photo Frames").createNewFile();
        activity.findViewById(R.id.btnSave).performClick();
        // The progress dialog is dismissed on failure rather than left up for the delay.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Unable to save Image,Try Again...", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareOffersTheCaptureThroughTheProviderWithTheShareText() throws Exception {
        activity.findViewById(R.id.btnShare).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The share text comes from the activity's own getShareText, so the test does not depend
        // on its wording.
        assertEquals(activity.getShareText(), send.getStringExtra(Intent.EXTRA_TEXT));
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A content URI shows the file is offered through the FileProvider rather than as a file
        // path.
        assertEquals("content", stream.getScheme());
        // The capture is first written as temp.jpg in the storage root, and that file is what the
        // URI serves.
        assertTrue(new File(storage, "temp.jpg").exists());
        assertEquals(40, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)).getWidth());
    }

    @Test
    public void wallpaperAsksThenSetsTheCaptureScaledToTheScreenAndReportsIt() {
        WallpaperManager wallpapers = WallpaperManager.getInstance(activity);
        activity.findViewById(R.id.btnWall).performClick();
        // The negative button of the confirmation leaves the wallpaper unset.
        TestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNull(shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM));

        activity.findViewById(R.id.btnWall).performClick();
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Bitmap wallpaper = shadowOf(wallpapers).getBitmap(WallpaperManager.FLAG_SYSTEM);
        // The wallpaper is scaled to the display width, yet its first pixel stays magenta.
        assertEquals(activity.getWindowManager().getDefaultDisplay().getWidth(), wallpaper.getWidth());
        assertEquals(Color.MAGENTA, wallpaper.getPixel(0, 0));
        // The success toast comes 3000 ms after the wallpaper is set, so the looper is moved on
        // before checking it.
        TestSupport.idleFor(3000);
        assertEquals("Mobile Wallpaper Changed Successfully", ShadowToast.getTextOfLatestToast());
    }
}
