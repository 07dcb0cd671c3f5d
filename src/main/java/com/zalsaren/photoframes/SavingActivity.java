/*
 * Final screen for the finished image held in GalleryUtils.selectedBitmap, offering save, share
 * and set-as-wallpaper through its public View handlers. Saving writes a JPEG into a folder named
 * after the app on external storage and asks the media scanner to index it. It also shows a
 * three-second progress whose timeout, through onTimedOut, shows an interstitial when ads are
 * enabled. Sharing rewrites a single temp.jpg and sends it through the FileProvider with the share
 * text. Setting the wallpaper asks for confirmation first, then scales the bitmap to the screen
 * size recorded in onCreate.
 */
package com.zalsaren.photoframes;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.zalsaren.photoframes.utils.GalleryUtils;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class SavingActivity extends BaseActivity {

    ImageView imageView;
    private String savedFileName;
    private Bitmap bitmap;
    /**
     * Filled in onCreate from the default display; setAsWallpaper scales to these values, so
     * onCreate must run first.
     */
    private int screenWidth = 0;
    private int screenHeight = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_saving);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (GalleryUtils.enabled) {
            initBanner(R.id.rootViewGroup);
            loadInterstitialAd(true, getResources().getString(R.string.fb_full_screen_ad_1));
        }
        screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        imageView = this.findViewById(R.id.imgSave);
        bitmap = GalleryUtils.selectedBitmap;
        // The previous screen must already have set the shared bitmap; this screen only displays
        // it.
        imageView.setImageBitmap(GalleryUtils.selectedBitmap);

    }

    public void onSaveClicked(View view) {
        try {
            Bitmap bitmap = GalleryUtils.selectedBitmap;
            // The progress starts before the write. Its timeout later calls onTimedOut, while a
            // failure dismisses it early.
            showTimedProgress(3000, "Saving Image in to Gallery");

            File myDir = new File(Environment.getExternalStorageDirectory().toString()
                    +"/"+this.getResources().getString(R.string.app_name)+"/");

            // The mkdirs result is ignored; if the folder cannot be made, opening the stream
            // throws and the catch reports the failure.
            myDir.mkdirs();
            // File names come from the millisecond clock, such as 1500000000000.jpg, so saves do
            // not overwrite each other unless two land in the same millisecond.
            savedFileName = Long.toString(System.currentTimeMillis()) + ".jpg";
            Log.d("image", "" + savedFileName);
            File file = new File(myDir, savedFileName);
            FileOutputStream out = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // The scan makes the new file visible to gallery apps; the completion callback does
            // nothing.
            MediaScannerConnection.scanFile(this, new String[]{file.toString()}, null,
                    SavingActivity::onScanCompleted);
        } catch (Exception ex) {
            ex.printStackTrace();
            dismissProgress();
            showToast("Unable to save Image,Try Again...");
        }
    }

    private static void onScanCompleted(String path, Uri uri) {

    }

    @Override
    public void onMessage(String message) {
        showToast(message);
    }

    public void onShareClicked(View view) {
        shareImage();
    }

    /**
     * Re-encodes the bitmap into one fixed temp.jpg, overwriting any earlier share, and hands it
     * out through the FileProvider.
     */
    private void shareImage() {
        Bitmap bitmap = GalleryUtils.selectedBitmap;
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/jpeg");
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.jpg");
        try {
            // createNewFile does nothing when temp.jpg already exists; the stream below then
            // truncates the file and rewrites it.
            f.createNewFile();
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast("Unable to share Image,Try Again...");
            return;
        }
        share.putExtra(Intent.EXTRA_STREAM,
                FileProvider.getUriForFile(
                        this,
                        "com.scenary.nature.forest.photoframe.naturephotoframeshd.provider",
                        f));
        share.putExtra(Intent.EXTRA_TEXT, getShareText());
        // The chooser lets the user pick the receiving app each time.
        startActivity(Intent.createChooser(share, "Export Image"));
    }

    @Override
    public void onTimedOut() {
        // The interstitial follows the save progress only when ads are enabled.
        if (GalleryUtils.enabled)
            this.showInterstitial();
    }

    public void onWallClicked(View view) {
        showWallpaperDialog();
    }

    private void showWallpaperDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage("Do you want to use this image as Mobile WallPaper?");
        dialogBuilder.setTitle("Confirmation!!");
        dialogBuilder.setPositiveButton("Yes", this::onWallpaperConfirmed);
        dialogBuilder.setNegativeButton("Cancel", SavingActivity::dismissDialog);
        dialogBuilder.create();
        dialogBuilder.show();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void onWallpaperConfirmed(DialogInterface dialog, int which) {
        setAsWallpaper();
        // The wallpaper is applied before the dialog closes, so the dialog stays up while
        // setBitmap runs.
        dialog.dismiss();
    }

    private void setAsWallpaper() {
        try {
            // Scaling goes straight to the recorded screen width and height; filter true smooths
            // the scaled pixels.
            Bitmap mWallpaper = Bitmap.createScaledBitmap(GalleryUtils.selectedBitmap, screenWidth, screenHeight, true);
            WallpaperManager myWallpaperManager = WallpaperManager.getInstance(getApplicationContext());
            myWallpaperManager.setWallpaperOffsetSteps(1, 1);
            // Suggests the screen size as the desired wallpaper size, matching the scaled bitmap.
            myWallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);
            myWallpaperManager.setBitmap(mWallpaper);
            // Shown only once the wallpaper is set, so a failure reports no success.
            showTimedProgressAndNotify(3000, "Processing Pls Wait..", "Mobile Wallpaper Changed Successfully");
        } catch (Exception ex) {
            // Any failure along the way ends here with a toast, including a missing bitmap or
            // missing permission to set the wallpaper.
            showToast("Unable to apply WallPaper,Try Again...");
        }

    }

}
