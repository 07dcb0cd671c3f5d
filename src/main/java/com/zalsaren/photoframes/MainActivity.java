/*
 * Home screen offering camera capture, gallery pick and saved albums, each allowed only when
 * storage write, storage read and camera permissions are all held. When any is missing, a consent
 * dialog comes first and then the system request under code 456, 123 or 789;
 * onRequestPermissionsResult rechecks and resumes the same action or offers the app settings page.
 * Gallery and camera results both return through onActivityResult, which resolves a file path and
 * starts SelectImageActivity with it under GalleryUtils.selectedImagePathKey. For the camera,
 * openCamera and onActivityResult must use the same temp file from getTempImageFile. Banner ads
 * and cross promotion load only when GalleryUtils.enabled is set.
 */
package com.zalsaren.photoframes;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.firebase.server.AdSdk;
import com.google.gson.Gson;
import com.zalsaren.photoframes.custom.CrossAppsModel;
import com.zalsaren.photoframes.custom.ResponseModel;
import com.zalsaren.photoframes.utils.AppsRetriever;
import com.zalsaren.photoframes.utils.GalleryUtils;
import com.zalsaren.photoframes.utils.PreferenceStore;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.io.File;

public class MainActivity extends BaseActivity implements CrossPromoAdapter.CrossPromoClickListener {
    ImageView cameraButton;
    ImageView galleryButton;
    ImageView albumButton;
    /**
     * onActivityResult tells gallery results from camera results by request code, so the two codes
     * must differ; this one is 1 and cameraRequestCode starts at the int default 0.
     */
    public static int pickRequestCode = 1;
    public static int cameraRequestCode;
    /**
     * All three are requested together and checked together, so every action needs each one
     * granted.
     */
    String[] permissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The ad SDK is initialised before the layout is set; onDestroy pairs this with
        // dismissFloat.
        AdSdk.initSdk(this);

        setContentView(R.layout.activity_main);

        cameraButton = findViewById(R.id.cameraBtn);
        albumButton = findViewById(R.id.albumBtn);
        galleryButton = findViewById(R.id.galleryBtn);

        // With the flag off, banner and cross-promotion loading are skipped entirely.
        if (GalleryUtils.enabled) {
            initBanner(R.id.rootViewGroup);
            loadCrossPromotion();
        }

        cameraButton.setOnClickListener(this::onCameraClicked);
        galleryButton.setOnClickListener(this::onGalleryClicked);
        albumButton.setOnClickListener(this::onAlbumClicked);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdSdk.dismissFloat(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // These codes match the ones passed to showPermissionRequestDialog: 123 is gallery, 456 is
        // camera and 789 is saved albums.
        switch (requestCode) {
            case 123: {
                // The full permission set is checked again instead of reading grantResults, so
                // granting only some of the three still leads to the denied dialog.
                if (hasPermissions(this, MainActivity.this.permissions)) {
                    pickImage();
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            }

            case 456: {
                if (hasPermissions(this, MainActivity.this.permissions)) {
                    openCamera();
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            }
            case 789: {
                if (hasPermissions(this, MainActivity.this.permissions)) {
                    // Any failure to open the albums screen is printed and swallowed, so the user
                    // stays on this screen.
                    try {
                        openActivity(SavedAlbumsActivity.class);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    showPermissionDeniedDialog();
                }
                break;
            }

            default:
                break;
        }
    }

    private void onCameraClicked(View view) {
        if (!hasPermissions(this, permissions)) {
            showPermissionRequestDialog(456);
        } else {
            openCamera();
        }
    }

    /**
     * Launches the camera, writing the photo into the fixed temp file that onActivityResult reads
     * back.
     */
    private void openCamera() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = getTempImageFile(this);
        // The authority string has to match a FileProvider declared for the app, otherwise
        // getUriForFile throws.
        Uri imageUri = FileProvider.getUriForFile(
                this,
                "com.scenary.nature.forest.photoframe.naturephotoframeshd.provider",
                file);
        // With EXTRA_OUTPUT set, the camera writes the photo to this URI, so the result intent
        // carries no image data.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, cameraRequestCode);
    }

    private void onGalleryClicked(View view) {
        if (!hasPermissions(this, permissions)) {
            showPermissionRequestDialog(123);
        } else {
            pickImage();
        }
    }

    private void onAlbumClicked(View view) {
        if (!hasPermissions(this, permissions)) {
            showPermissionRequestDialog(789);
        } else {
            try {
                openActivity(SavedAlbumsActivity.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showPermissionRequestDialog(int code) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.consent_titile));
        // The dialog cannot be cancelled, so it closes only through one of its two buttons.
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(getResources().getString(R.string.consent_msg));
        dialogBuilder.setNegativeButton("Cancel", MainActivity::onConsentCancelled);
        // The lambda captures code, so the system request reports back under the code of the
        // action that asked for it.
        dialogBuilder.setPositiveButton("Allow to Request", (dialog, which) -> grantPermissionRequest(code, dialog, which));
        dialogBuilder.show();
    }

    private static void onConsentCancelled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    private void grantPermissionRequest(int code, DialogInterface dialog, int which) {
        dialog.dismiss();
        ActivityCompat.requestPermissions(MainActivity.this, permissions, code);
    }

    private void showPermissionDeniedDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(getResources().getString(R.string.perm_title));
        dialogBuilder.setCancelable(false);
        dialogBuilder.setMessage(getResources().getString(R.string.perm_msg));
        dialogBuilder.setPositiveButton(R.string.perm_ok, this::onSettingsDialogOk);
        dialogBuilder.setNegativeButton(R.string.perm_cancel, MainActivity::dismissDialog);
        dialogBuilder.show();
    }

    private void onSettingsDialogOk(DialogInterface dialog, int which) {
        dialog.dismiss();
        openAppSettings();
    }

    private void openAppSettings() {
        // A package: URI opens this app's own details page, where permissions refused earlier can
        // be granted by hand.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + getPackageName()));
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // NEW_TASK starts the settings screen in a task of its own.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    public void onPromoClick(int position, CrossAppsModel crossAppsModel) {
        // The tap position is ignored; only the promoted package name is used to open its store
        // listing.
        openStoreListing(crossAppsModel.getCrossPackage());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // This is the path handed to SelectImageActivity. The pick branch fills it from MediaStore
        // or, if that lookup fails, from the URI itself.
        String path = "";
        // For a gallery pick, data must be present because the chosen URI travels in it; the
        // camera branch needs no data because the photo is already in the temp file.
        if (requestCode == pickRequestCode && resultCode == RESULT_OK && data != null) {
            Uri selectedImage = data.getData();
            Cursor cursor = null;
            try {
                // Asks the content resolver for the file-system path column of the chosen image.
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                cursor = getContentResolver().
                        query(selectedImage, filePathColumn, null, null, null);
                // If the query returns null or an empty cursor, the calls that follow throw, and
                // the catch falls back to selectedImage.getPath().
                cursor.moveToFirst();

                path = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
                cursor.close();

            } catch (Exception e) {
                e.printStackTrace();
                if (cursor != null)
                    cursor.close();
                path = selectedImage.getPath();
                Log.e("MainActivity", "onActivityResult: Exception" + path);
            }
            // A failure to start the next screen is printed and swallowed.
            try {
                startActivity(
                        new Intent(
                                this,
                                SelectImageActivity.class)
                                .putExtra(GalleryUtils.selectedImagePathKey, path));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == cameraRequestCode && resultCode == RESULT_OK) {
            try {
                File file = getTempImageFile(this);
                Intent intent = new Intent(this, SelectImageActivity.class);
                // NO_HISTORY keeps SelectImageActivity out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                intent.putExtra(GalleryUtils.selectedImagePathKey, file.getAbsolutePath());
                startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Every call returns the same file, image.tmp, in a folder named after the app under the
     * public Pictures directory, so each capture overwrites the one before.
     */
    private File getTempImageFile(Context context) {
        File f = new File(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                getResources().getString(R.string.app_name));
        // mkdirs runs only when the folder is missing; if it fails, the failure is only logged and
        // the returned File still points into the missing folder.
        if (!f.exists() && !f.mkdirs()) {
            Log.e("ActivityHome", "Album directory not created");
        }
        return new File(f, "image.tmp");
    }

    private void pickImage() {
        startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI),
                pickRequestCode);
    }

    @Override
    public void onBackPressed() {
        try {
            // Reads the promo list stored under promo_apps. Gson turns a null string into null,
            // and malformed JSON throws into the catch.
            ResponseModel responseModel = new Gson().fromJson(PreferenceStore.getString(this, "promo_apps"), ResponseModel.class);
            Log.e("MainActivity", "onBackPressed: " + responseModel);
            // The promotion dialog takes the place of leaving only when the device is online and a
            // promo list exists; otherwise, and on any exception, back behaves normally.
            if (AppsRetriever.isOnline(this) && responseModel != null) {
                showPromotionDialog();
            } else {
                super.onBackPressed();
            }
        } catch (Exception e) {
            e.printStackTrace();
            super.onBackPressed();
        }
    }

}
