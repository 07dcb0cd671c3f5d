/*
 * Checks MainActivity's camera, gallery and albums buttons. Each shows a consent dialog and then
 * asks for the same three permissions under its own request code. The test replies through
 * onRequestPermissionsResult with whatever the shadow application currently grants. Gallery
 * results are resolved through a content provider registered under the media authority, which
 * returns a fixed path. Started activities are read from the shadow's queue, so helpers clear it
 * where earlier entries would otherwise be read.
 */
package com.zalsaren.photoframes;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;
import com.zalsaren.photoframes.utils.GalleryUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The main screen's camera, gallery and albums behind the permission gate. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The permission set in the order the activity must request it; it is compared element by
     * element.
     */
    static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    /** The media store's answer to a gallery pick: one row with the DATA column. */
    public static class MediaProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, projection and selection: every query returns the same one-row
            // cursor.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{"/storage/DCIM/beach.jpg"});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // Only query is used; the other operations return null or 0.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity activity;
    private ShadowActivity shadow;

    @Before
    public void start() {
        // Prepares external storage before the activity is created.
        TestSupport.layOutExternalStorage();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadow = shadowOf(activity);
    }

    private void grant() {
        // Grants all three to the application, so answerPermissions reports them as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps "Allow to Request" on the consent dialog and returns the code the system was asked under. */
    private int allowConsent() {
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.consent_msg),
                ((TextView) consent.findViewById(android.R.id.message)).getText().toString());
        // The system is asked only after consent, so the request is read after this click.
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertFalse(consent.isShowing());
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);
        // Clears anything started so far, so later checks see only what follows the permission
        // answer.
        shadow.clearNextStartedActivities();
        return request.requestCode;
    }

    private void answerPermissions(int code) {
        int[] results = new int[PERMISSIONS.length];
        for (int i = 0; i < results.length; i++) {
            // Answers with the real current state, so ungranted entries come back as denied.
            results[i] = activity.checkSelfPermission(PERMISSIONS[i]);
        }
        activity.onRequestPermissionsResult(code, PERMISSIONS, results);
    }

    private String pathOfNextFrameChoice() {
        Intent next = shadow.getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), next.getComponent().getClassName());
        // The frame choice receives the photo path as an extra.
        return next.getStringExtra(GalleryUtils.selectedImagePathKey);
    }

    @Test
    public void cameraAsksForPermissionThenShootsThroughTheProviderAndOpensFrameChoice() {
        TestSupport.assertBannerShown(activity);
        click(R.id.cameraBtn);
        // The camera asks under 456 and starts nothing until the permission answer.
        assertEquals(456, allowConsent());
        assertNull(shadow.getNextStartedActivity());
        grant();
        answerPermissions(456);

        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result uses request code 0.
        assertEquals(0, camera.requestCode);
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("content", output.getScheme());
        // The output goes through the app's file provider, and its path ends with the fixed temp
        // file.
        assertEquals("com.scenary.nature.forest.photoframe.naturephotoframeshd.provider", output.getAuthority());
        assertTrue(output.getPath().endsWith("Pictures/Photo Frames/image.tmp"));

        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        Intent next = shadow.peekNextStartedActivity();
        // The frame choice starts without history, so it leaves the back stack once left.
        assertEquals(Intent.FLAG_ACTIVITY_NO_HISTORY, next.getFlags() & Intent.FLAG_ACTIVITY_NO_HISTORY);
        // The path handed on is the real file behind the content URI.
        File expected = new File(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Photo Frames"), "image.tmp");
        assertEquals(expected.getAbsolutePath(), pathOfNextFrameChoice());
    }

    @Test
    public void galleryPickOpensFrameChoiceWithTheDataColumnElseTheUriPath() {
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // With permissions already granted, the gallery opens without a consent dialog.
        grant();
        click(R.id.galleryBtn);
        ShadowActivity.IntentForResult pick = shadow.getNextStartedActivityForResult();
        shadow.clearNextStartedActivities();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        assertEquals(1, pick.requestCode);

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        // A content URI is resolved through its DATA column.
        assertEquals("/storage/DCIM/beach.jpg", pathOfNextFrameChoice());

        shadow.receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///storage/Download/cat.png")));
        // A file URI falls back to its path.
        assertEquals("/storage/Download/cat.png", pathOfNextFrameChoice());

        shadow.receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        // A cancelled pick starts nothing.
        assertNull(shadow.getNextStartedActivity());
    }

    @Test
    public void albumsOpenWithPermissionOrAfterItIsGranted() {
        click(R.id.albumBtn);
        assertEquals(789, allowConsent());
        grant();
        answerPermissions(789);
        assertEquals(SavedAlbumsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        click(R.id.albumBtn);
        // Once granted, the albums open straight away.
        assertEquals(SavedAlbumsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void eachButtonAsksUnderItsOwnCodeAndARefusalOffersTheSettings() {
        click(R.id.galleryBtn);
        // The gallery uses 123; nothing is granted, so every result is denied.
        assertEquals(123, allowConsent());
        answerPermissions(123);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.perm_msg),
                ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        // Positive on the refusal dialog opens the app's details settings page.
        TestSupport.clickDialogButton(DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadow.getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());

        click(R.id.cameraBtn);
        assertEquals(456, allowConsent());
        answerPermissions(456);
        // Negative closes the refusal dialog and starts nothing.
        TestSupport.clickDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadow.getNextStartedActivity());

        // Only part of the set granted still counts as refused.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        click(R.id.albumBtn);
        assertEquals(789, allowConsent());
        answerPermissions(789);
        // The refusal dialog shows even though the camera is granted.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadow.getNextStartedActivity());
        // The refusal leaves the granted permission as it was.
        assertEquals(PackageManager.PERMISSION_GRANTED, activity.checkSelfPermission(Manifest.permission.CAMERA));
    }
}
