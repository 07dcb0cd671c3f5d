package com.zalsaren.photoframes;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.facebook.ads.AdView;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Shared steps of the tests: real image files, waiting for background work, dialog buttons. */
final class TestSupport {
    private TestSupport() {
    }

    /**
     * Gives the test one external storage folder with Pictures/ inside it, as a device has, and
     * drops FileProvider's static cache of roots, which would outlive each test's folder.
     */
    static File layOutExternalStorage() {
        Path root = RuntimeEnvironment.getTempDirectory().create("sdcard");
        ShadowEnvironment.setExternalStorageDirectory(root);
        ShadowEnvironment.setExternalStoragePublicDirectory(root);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
        return root.toFile();
    }

    /** Writes an image of one colour, as a camera or the gallery would leave it (PNG keeps it exact). */
    static File writeImage(File file, int color) throws Exception {
        file.getParentFile().mkdirs();
        // The 60-pixel width is what the tests check on shared images.
        Bitmap bitmap = Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so every pixel keeps the exact colour; the quality argument does
            // not apply to it.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** Waits for Glide to fill the view and gives the bitmap it shows, through a cross-fade or not. */
    static Bitmap shownBitmap(ImageView view) throws InterruptedException {
        // Glide decodes off the main thread, so idling once is not enough.
        idleUntil(() -> view.getDrawable() != null);
        Drawable drawable = view.getDrawable();
        if (drawable instanceof TransitionDrawable) {
            // Layer 1 of a cross-fade is the incoming image.
            drawable = ((TransitionDrawable) drawable).getDrawable(1);
        }
        return ((BitmapDrawable) drawable).getBitmap();
    }

    /** A touch of one or more fingers, given as x, y pairs, dispatched to the view as the window would. */
    static boolean touch(View view, int action, float... xy) {
        // A trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Pointer ids follow the order of the pairs: 0, 1, ...
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // For a later finger's ACTION_POINTER_DOWN or ACTION_POINTER_UP, the caller must put the
        // pointer index into the action.
        MotionEvent event = MotionEvent.obtain(0, 0, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
        // True if the view or one of its children handled the touch.
        return view.dispatchTouchEvent(event);
    }

    static File writeImage(File file) throws Exception {
        return writeImage(file, Color.RED);
    }

    /** Runs the main looper's work due within the given time, moving its clock on. */
    static void idleFor(long millis) {
        // Moves the looper's clock on, so delayed posts run without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Idles the main looper until the condition holds, for work on other threads such as Glide's. */
    static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // Real time, because other threads run in real time; it checks every 20 ms for up to 10 s.
        long deadline = System.currentTimeMillis() + 10000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Checked once more after the loop, so a timeout fails with this message.
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A screen's banner: the stand-in's test ad loads, so its container shows. */
    static void assertBannerShown(Activity activity) {
        ViewGroup banner = activity.findViewById(R.id.rootViewGroup);
        // Child 0 must be the AdView the screen added.
        assertTrue(banner.isShown() && banner.getChildAt(0) instanceof AdView);
    }

    /** Taps a button (DialogInterface.BUTTON_POSITIVE, ...) of the latest dialog, support or platform. */
    static Dialog clickDialogButton(int which) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The app shows both kinds of dialog, and each has its own getButton.
        Button button = dialog instanceof android.support.v7.app.AlertDialog
                ? ((android.support.v7.app.AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which);
        button.performClick();
        // Runs the work the click posted, such as dismissing the dialog.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }
}
