/*
 * Shows one stored image, whose path arrives as an intent extra, and offers three actions on it:
 * sharing a JPEG copy through a chooser, setting it as wallpaper after a confirmation dialog, and
 * deleting it after a confirmation dialog. Every action handler reads imagePath, which onCreate
 * sets from the extra, and the delete and wallpaper handlers first check that the file still
 * exists. On back, the result code tells the caller whether the file is gone: RESULT_OK once it no
 * longer exists, RESULT_CANCELED while it does.
 */
package com.zalsaren.photoframes;

import android.app.AlertDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.zalsaren.photoframes.utils.GalleryUtils;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FullImageActivity extends BaseActivity{
    ImageView previewView,saveButton,shareButton,wallpaperButton;
    /**
     * Display size in pixels, filled in onCreate; setWallpaper scales the bitmap to exactly these
     * values, so they must be set before any wallpaper action.
     */
    int screenWidth=0,screenHeight=0;
    /**
     * Set only from the intent extra in onCreate and stays null when the extra is absent.
     */
    String imagePath;


    @Override
    public void onMessage(String message) {
        showToast(message);
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        int resultCode;

        // The result depends only on whether the file exists now, so a deletion made in this
        // screen is reported even if the user never confirms anything else.
        File file=new File(imagePath);
        if(file.exists()){
             intent=new Intent();
             resultCode=RESULT_CANCELED;
        }
        else {
             intent=new Intent();
             // RESULT_OK here means the image file no longer exists, typically after the delete
             // dialog removed it.
             resultCode=RESULT_OK;
        }
        setResult(resultCode,intent);

        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_saving);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        if (GalleryUtils.enabled){
            initBanner(R.id.rootViewGroup);
        }

        // Read once at creation; a later rotation does not update these unless the activity is
        // recreated.
        screenWidth=getWindowManager().getDefaultDisplay().getWidth();
        screenHeight=getWindowManager().getDefaultDisplay().getHeight();

        previewView=findViewById(R.id.imgSave);
        saveButton=findViewById(R.id.btnSave);
        wallpaperButton=findViewById(R.id.btnWall);
        shareButton=findViewById(R.id.btnShare);

        // The icons are assigned in code, so they replace whatever the layout sets: the share
        // field shows the delete icon and the save field shows the share icon, matching what
        // onShareClicked and onSaveClicked actually do.
        shareButton.setImageResource(R.drawable.icon_delete);
        saveButton.setImageResource(R.drawable.icon_share);
        wallpaperButton.setImageResource(R.drawable.icon_set_wall);

        // imagePath is overwritten only when the extra is present, so an absent extra leaves it
        // null.
        if(getIntent().getStringExtra(GalleryUtils.selectedImagePathKey)!=null){
            imagePath=getIntent().getStringExtra(GalleryUtils.selectedImagePathKey);
        }

        // Glide loads and decodes the file asynchronously and cross-fades it into the preview once
        // ready.
        Glide.with(this).load(imagePath).transition(DrawableTransitionOptions.withCrossFade()).into(previewView);
    }

    /**
     * Shares the image at imagePath as a JPEG through a chooser.
     */
    private void shareImage(){

        // Decodes the whole file at full resolution; the result is re-encoded below rather than
        // sharing the original file directly.
        Bitmap bm = BitmapFactory.decodeFile(imagePath);

        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();


        // Quality 100 re-encodes at the highest JPEG quality, so the shared copy may be larger
        // than a source that was already compressed.
        bm.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

        // A single fixed file name is used, so each share overwrites the copy from the previous
        // share.
        File f = new File(Environment.getExternalStorageDirectory() + File.separator + "temp.jpg");
        try {
            // createNewFile returns false if the file already exists, but that is harmless because
            // FileOutputStream truncates and rewrites it anyway.
            f.createNewFile();
            // try-with-resources closes the stream even if the write throws; any IOException
            // aborts the share with a toast.
            try (FileOutputStream fo = new FileOutputStream(f)) {
                fo.write(bytes.toByteArray());
            }
        } catch (IOException e) {
            e.printStackTrace();
            showToast("Unable to share Image,Try Again...");
            return;
        }

        // FileProvider only grants a content URI if this authority matches a provider declared for
        // the app and the file lies under one of its configured paths; otherwise getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this,"com.scenary.nature.forest.photoframe.naturephotoframeshd.provider",f);
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        // The text from getShareText travels alongside the image for receivers that accept both.
        shareIntent.putExtra(Intent.EXTRA_TEXT, getShareText());

        startActivity(Intent.createChooser(shareIntent, "Export Image"));
    }

    /**
     * Public with a single View parameter, the form a layout onClick attribute needs; it shares
     * the image despite its name.
     */
    public void onSaveClicked(View view){
        shareImage();
    }

    /**
     * Despite its name this opens the delete confirmation, and only when the file still exists.
     */
    public void onShareClicked(View view){

        File file=new File(imagePath);
        if(file.exists()){

            showDeleteDialog();
        }else{

            showToast("Image already deleted...");
        }
    }

    /**
     * Checking existence first avoids decoding a missing file in setWallpaper; the dialog is the
     * only path to setWallpaper.
     */
    public void onWallClicked(View view){

        File file=new File(imagePath);
        if(file.exists()){
            showWallpaperDialog();
        }else{

            showToast("Sorry, Image is not available to set wallpaper");
        }
    }

    /**
     * The button index is ignored; both parameters match the listener callback so it can be called
     * from the Cancel listener.
     */
    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();

    }

    /**
     * The dialog is not cancelable, so the user must answer with Yes or Cancel instead of tapping
     * outside or pressing back.
     */
    private void showWallpaperDialog(){
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setCancelable(false);
        // Setting Dialog Message
        alert.setMessage("Do you want to use this image as Mobile WallPaper?");
        // Setting Dialog Title
        alert.setTitle("Confirmation!!");


        alert.setPositiveButton("Yes",new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FullImageActivity.this.onWallpaperConfirmed(dialog,which);
            }

        });


        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                FullImageActivity.dismissDialog(dialog,which);
            }
        });
        alert.create();
        // show() builds and displays the dialog from the builder.
        alert.show();
    }

    /**
     * setWallpaper runs on the UI thread before dismiss, so the dialog stays visible until the
     * wallpaper call returns or fails.
     */
    private void onWallpaperConfirmed(DialogInterface dialog, int which) {
        setWallpaper();
        dialog.dismiss();
    }

    private void setWallpaper() {
        try {
            // Stretches to the exact screen size without keeping the aspect ratio: a 1000x2000
            // image on a 1080x1920 screen becomes 1080x1920. A missing or unreadable file makes
            // decodeFile return null, createScaledBitmap then throws, and the catch below shows
            // the failure toast.
            final Bitmap source = Bitmap.createScaledBitmap(BitmapFactory.decodeFile(imagePath), screenWidth, screenHeight, true);
            WallpaperManager wallpaperManager = WallpaperManager.getInstance(getApplicationContext());

            wallpaperManager.setWallpaperOffsetSteps(1, 1);
            // Asks the launcher for a wallpaper the size of the screen, matching the scaled bitmap
            // instead of a wider scrolling one.
            wallpaperManager.suggestDesiredDimensions(screenWidth, screenHeight);

            // setBitmap applies the wallpaper synchronously and can throw IOException, which also
            // lands in the catch.
            wallpaperManager.setBitmap(source);
            // The progress display runs for a fixed 3000 ms and reports success only once
            // setBitmap has returned.
            showTimedProgressAndNotify(3000L,"Processing Pls Wait..","Mobile Wallpaper Changed Successfully");

        } catch (Exception e) {

            // Any exception from decoding, scaling or applying ends here, so the success message
            // is never shown on failure.
            showToast("Unable to apply WallPaper,Try Again...");
        }
    }


    private void showDeleteDialog(){

        // One listener serves both buttons and branches on which, the constant identifying the
        // pressed button.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                switch (which){
                    case DialogInterface.BUTTON_POSITIVE:
                        File file=new File(imagePath);
                        String msg;
                        // File.delete reports failure by returning false rather than throwing, so
                        // both outcomes are handled with a toast.
                        if(file.delete()){
                            // The preview switches to the launcher icon so the deleted image is no
                            // longer shown; onBackPressed will now return RESULT_OK.
                            previewView.setImageResource(R.mipmap.ic_launcher);
                            msg= "Image Successfully deleted from Albums";
                        }else{
                            msg="Something Wrong,try again...";
                        }
                        showToast(msg);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        //No button clicked
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The builder is shown directly; unlike the wallpaper dialog this one stays cancelable by
        // back or an outside tap.
        builder.setTitle("Confirmation!!").setMessage("Are you sure you want to delete this Image?")
                .setPositiveButton("Yes", dialogClickListener)
                .setNegativeButton("No", dialogClickListener).show();
    }
}
