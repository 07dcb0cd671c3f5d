/*
 * Runs a photo-frame editor: a frame drawable is set as the background of frameImage, a photo is
 * loaded into movableImage, which carries a StickerTouchListener, and stickers chosen from a grid
 * dialog are added as StickerView children of mainFrame. The photo can be replaced from the
 * camera, which writes to a fixed file, or from the gallery, and another frame can be picked from
 * a horizontal list dialog. Touch and sticker callbacks disable the six toolbar buttons during
 * gestures and re-enable them through delayed tasks on handler, whose non-null value marks a
 * pending task. Next captures mainFrame into GalleryUtils.selectedBitmap, opens SavingActivity and
 * finishes.
 */
package com.zalsaren.photoframes;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.zalsaren.photoframes.touch.StickerTouchListener;
import com.zalsaren.photoframes.sticker.StickerView;
import com.zalsaren.photoframes.utils.GalleryUtils;
import com.zalsaren.photoframes.utils.PreferenceStore;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.io.File;
import java.util.ArrayList;

public class GarnishActivity extends BaseActivity implements StickerTouchListener.StickerTouchCallback,
        ImageListAdapter.ImageClickListener,ItemClickListener {
    /**
     * Rebuilt on every showFramesDialog call; framesDialog keeps the latest dialog so the cancel
     * button and onImageClick can dismiss it.
     */
    AlertDialog.Builder framesDialogBuilder;
    AlertDialog framesDialog;
    private LinearLayoutManager linearLayoutManager;
    private GridLayoutManager gridLayoutManager;

    private ImagesAdapter stickerAdapter;
    private Dialog stickerDialog;

    int screenWidth=0,screenHeight=0;
    /**
     * Boxed copy of GalleryUtils.frameResIds in the same order, so an adapter position is also a
     * valid index into frameResIds.
     */
    private ArrayList<Integer> frameIds;
    /**
     * Stickers in the order they were added; onTop moves a touched sticker to the end. Declared as
     * View, so onTop casts on removal.
     */
    private ArrayList<View> stickerViews;

    /**
     * Built lazily by getStickers on the first sticker dialog and reused afterwards.
     */
    private ArrayList<Integer> stickerIds;
    /**
     * The single sticker in edit mode; null until the first sticker is added and then always the
     * last one passed to setCurrentView or onEdit.
     */
    private StickerView currentView;

    ImageView frameImage,movableImage;
    ImageView cameraButton,galleryButton,stickerButton,framesButton;
    private Button backButton,nextButton;

    FrameLayout mainFrame;
    StickerTouchListener touchListener;
    private Handler handler;

    FragmentManager fragmentManager;

    @Override
    public void onTouchStarted() {

        setControlsEnabled(false);
    }

    @Override
    public void onImageClick(int pos) {
        // pos indexes GalleryUtils.frameResIds directly, which is valid because frameIds lists the
        // same ids in the same order.
        frameImage.setBackgroundResource(GalleryUtils.frameResIds[pos]);
        // framesDialog is null until the frames dialog has been shown once.
        if(framesDialog!=null){
            framesDialog.dismiss();
        }
    }

    @Override
    public void onTouchFinished() {
        // Re-enabling is delayed 1000 ms through scheduleEnableControls instead of happening on
        // release.
        scheduleEnableControls();
    }

    /**
     * Keeps at most one sticker in edit mode: the previous one is switched off before the new one
     * is switched on.
     */
    private void setCurrentView(StickerView view) {
        if (currentView != null) {
            currentView.setInEdit(false);
        }
        currentView = view;
        currentView.setInEdit(true);
    }


    /**
     * Dispatches on the clicked view's id; a separate instance is attached to each of the four
     * tool buttons, but all behave the same.
     */
    class ToolClickListener implements View.OnClickListener{
        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btnCamera:
                    openCamera();
                    break;
                case R.id.btnGallery:
                    openGallery();
                    break;

                case R.id.btnFrames:
                    showFramesDialog();
                    break;

                case R.id.btnSticker:

                    showStickerDialog(getStickers());
                    break;
            }
        }
    }

    /**
     * Applies the same state to all six controls, including Back and Next, so no toolbar action
     * can run while a gesture is in progress.
     */
    private void setControlsEnabled(boolean enabled) {

        cameraButton.setEnabled(enabled);
        galleryButton.setEnabled(enabled);
        stickerButton.setEnabled(enabled);
        framesButton.setEnabled(enabled);
        nextButton.setEnabled(enabled);
        backButton.setEnabled(enabled);
    }

    @Override
    public void onItemClick(int stickerResId) {
        // The dialog is dismissed before the sticker is added so the new sticker appears on the
        // visible editor.
        stickerDialog.dismiss();
        addSticker(stickerResId);
        // ad_count is read, tested and written back on every pick and every dialog close; a stored
        // 8 gives 8 % 4 == 0, logs, and stores 9, so counts 0, 4, 8 and so on meet the condition.
        int adCount=PreferenceStore.getInt(this,"ad_count",0);
        Log.e("GarnishActivity", "Jordan Count = " + adCount);
        if(adCount%4==0){

            Log.e("GarnishActivity","ad Condition Satisfied"+adCount);
        }
        PreferenceStore.putInt(this,"ad_count",adCount+1);
    }

    /**
     * A new Dialog and adapter are built on each call and the field is overwritten, so onItemClick
     * and onStickerDialogClosed always act on the latest dialog.
     */
    private void showStickerDialog(ArrayList<Integer> ids) {

        stickerDialog = new Dialog(GarnishActivity.this,R.style.AppTheme_Dialog);
        stickerDialog.setContentView(R.layout.custom_frag_dialog);


        Button finishButton = stickerDialog.findViewById(R.id.fab);
        finishButton.setOnClickListener(GarnishActivity.this::onStickerDialogClosed);

        RecyclerView frameRecyclerView = stickerDialog.findViewById(R.id.dialog_recyclerView);

        frameRecyclerView.setHasFixedSize(true);

        stickerAdapter=new ImagesAdapter(this,ids, null);
        // Four columns, so the 50 stickers fill 13 rows, the last holding two.
        gridLayoutManager=new GridLayoutManager(this,4);
        frameRecyclerView.setLayoutManager(gridLayoutManager);
        frameRecyclerView.setAdapter(stickerAdapter);

        // Adds spacing of 10 between grid cells through SpacingDecoration.
        frameRecyclerView.addItemDecoration(new SpacingDecoration(10));
        stickerDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        stickerDialog.show();

        // The window background is replaced after show so the dialog layout is drawn over a
        // transparent window.
        stickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

    }

    /**
     * Closing without a pick still advances ad_count, with the same every-fourth test as
     * onItemClick.
     */
    private void onStickerDialogClosed(View v) {
        stickerDialog.dismiss();
        int adCount=PreferenceStore.getInt(this,"ad_count",0);
        if(adCount%4==0){
            Log.e("GarnishActivity","ad Condition Satisfied"+adCount);
        }

        PreferenceStore.putInt(this,"ad_count",adCount+1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);


        setContentView(R.layout.activity_image_editing);
        // frameIds must exist before the frames dialog builds its adapter.
        loadFrameIds();

        screenWidth=getWindowManager().getDefaultDisplay().getWidth();
        screenHeight=getWindowManager().getDefaultDisplay().getHeight();

        // stickerViews must exist before addSticker or onTop can use it.
        stickerViews=new ArrayList<>();

        movableImage=findViewById(R.id.img_movable);

        mainFrame=findViewById(R.id.mainframe);
        frameImage=findViewById(R.id.image_frame);
        cameraButton=findViewById(R.id.btnCamera);
        galleryButton=findViewById(R.id.btnGallery);
        stickerButton=findViewById(R.id.btnSticker);
        framesButton=findViewById(R.id.btnFrames);


        backButton=findViewById(R.id.btnBack);
        nextButton=findViewById(R.id.btnNext);


        fragmentManager=getSupportFragmentManager();

        // Kept in a field because sticker edits detach it from movableImage and resetEditState
        // attaches this same instance again.
        touchListener=new StickerTouchListener(this);
        touchListener.setTouchCallback(this);
        movableImage.setOnTouchListener(touchListener);
        // The frame index comes from the intent and defaults to 0, the first frame, when the extra
        // is missing.
        frameImage.setBackgroundResource(GalleryUtils.frameResIds[getIntent().getIntExtra(GalleryUtils.selectedFrameImageKey,0)]);


        // Loads the initial photo into movableImage, and does nothing for a null path.
        loadPhoto(getIntent().getStringExtra(GalleryUtils.selectedImagePathKey));

        framesButton.setOnClickListener(new ToolClickListener());
        cameraButton.setOnClickListener(new ToolClickListener());
        galleryButton.setOnClickListener(new ToolClickListener());
        stickerButton.setOnClickListener(new ToolClickListener());
        backButton.setOnClickListener(this::onBackClicked);
        nextButton.setOnClickListener(this::onNextClicked);


        // Controls start enabled; later they are toggled only by touch and sticker callbacks and
        // the delayed tasks.
        setControlsEnabled(true);
    }

    private void onNextClicked(View v) {
        // saveImage starts SavingActivity, and finish then closes this editor so back from the
        // saving screen does not return here.
        saveImage();
        finish();
    }

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Each sticker gets its own listener whose callbacks capture that sticker, so delete removes
     * exactly this view from both stickerViews and mainFrame.
     */
    private void addSticker(int resId) {

        final StickerView sticker = new StickerView(this);
        sticker.setImageResource(resId);
        sticker.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onDeleteClick() {
                stickerViews.remove(sticker);
                mainFrame.removeView(sticker);
                setControlsEnabled(true);
            }

            @Override
            public void onEdit(StickerView view) {
                // Detaching the photo's touch listener stops sticker gestures from also moving the
                // photo; resetEditState restores it after the delay.
                movableImage.setOnTouchListener(null);
                setControlsEnabled(false);
                // currentView is non-null here, since every sticker passes through setCurrentView
                // when it is added.
                currentView.setInEdit(false);
                currentView = view;
                currentView.setInEdit(true);
            }

            @Override
            public void onMoveFinished() {
                // Schedules resetEditState in 2000 ms, which reattaches the photo listener, while
                // the toolbar is enabled right away.
                scheduleEnableAfterDelay();
                setControlsEnabled(true);
            }

            @Override
            public void onTop(StickerView view) {
                // Move the touched sticker to the end of the list
                int currentIndex = stickerViews.indexOf(view);
                // For [A, B, C], touching C returns at once, while touching A removes it and
                // appends it, giving [B, C, A].
                if (currentIndex == stickerViews.size() - 1) {
                    return;
                }
                StickerView scaledView = (StickerView) stickerViews.remove(currentIndex);
                stickerViews.add(stickerViews.size(), scaledView);
            }
        });
        // Added after the existing children, so the sticker draws above the photo and the frame.
        mainFrame.addView(sticker);
        stickerViews.add(sticker);
        setCurrentView(sticker);
    }

    private void dismissFramesDialog(View view) {

        framesDialog.dismiss();
    }

    private void showFramesDialog(){


        //setup the alert builder
        View box=  LayoutInflater.from(this).inflate(R.layout.activity_images,null);

        framesDialogBuilder= new AlertDialog.Builder(this).setView(box).setTitle( "Select Frame...");



        RecyclerView frameRecyclerView = box.findViewById(R.id.recyclerView);
        Button cancelButton = box.findViewById(R.id.btn_cancel);
        cancelButton.setVisibility(View.VISIBLE);
        frameRecyclerView.setHasFixedSize(true);


        // Frames scroll in a single horizontal row.
        linearLayoutManager=new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL,false);

        frameRecyclerView.setLayoutManager(linearLayoutManager);
        frameRecyclerView.setAdapter(new ImageListAdapter(this,frameIds,R.layout.item_image_dialog));

        cancelButton.setOnClickListener(this::dismissFramesDialog);
        framesDialog=framesDialogBuilder.create();

        // Attributes are copied from the dialog window, widened to fill the parent and applied
        // after show() so the displayed window takes the full-screen size.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(framesDialog.getWindow().getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        framesDialog.show();
        framesDialog.getWindow().setAttributes(layoutParams);



    }

    private void openCamera() {

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // The camera app writes the full-size photo to this fixed file through a granted content
        // URI; the same authority rules as in FullImageActivity apply.
        Uri fileUri = FileProvider.getUriForFile(this, "com.scenary.nature.forest.photoframe.naturephotoframeshd.provider", createImageFile());

        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);

        // The result arrives in onActivityResult, which recomputes the same file path instead of
        // reading the returned intent.
        startActivityForResult(cameraIntent, MainActivity.cameraRequestCode);

    }

    private void openGallery() {


        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(pickPhoto, MainActivity.pickRequestCode);

    }

    private File createImageFile(){
        // Pictures/<app name> on shared storage; a failed mkdirs is only logged and the file is
        // returned anyway.
        File albumDir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),getResources().getString(R.string.app_name));
        if(!albumDir.exists()){
            if(!albumDir.mkdirs()){
                Log.e("ActivityHome", "Album directory not created");
            }
        }
        // Always the same name, so each capture overwrites the previous one.
        return new File(albumDir,"image.tmp");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Gallery picks return a content URI in data; it is resolved to a filesystem path through
        // the DATA column.
        if (requestCode == MainActivity.pickRequestCode && resultCode == RESULT_OK && data != null) {

            String filePath =null;
            Uri selectedImage = data.getData();
            Cursor cursor = null;
            try{
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                // query can return null, and then the calls below throw into the catch, which
                // closes any open cursor and falls back to the URI's own path.
                cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                cursor.moveToFirst();
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                filePath = cursor.getString(columnIndex);
                cursor.close();
            }catch (Exception e){
                e.printStackTrace();
                if (cursor != null)
                    cursor.close();
                filePath=selectedImage.getPath();
                Log.e("GarnishActivity", "onActivityResult: Exception"+filePath);

            }

            try {

                loadPhoto(filePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else if(requestCode == MainActivity.cameraRequestCode && resultCode == RESULT_OK){

            String imagePath=null;

            try{
                File imageFile=createImageFile();
                imagePath=imageFile.getAbsolutePath();
            }catch (Exception e){

                e.printStackTrace();
                return;
            }


            try {
                loadPhoto(imagePath);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Memory and disk caching are both skipped because the camera reuses one file path; a cached
     * entry would show an earlier capture for the same path.
     */
    private void loadPhoto(String imagePath) {

        if (imagePath != null) {
            Glide.with(this).load(imagePath).apply(RequestOptions.skipMemoryCacheOf(true)).apply(RequestOptions.diskCacheStrategyOf(DiskCacheStrategy.NONE)).transition(DrawableTransitionOptions.withCrossFade()).into(movableImage);
        }
    }

    private void saveImage() {
        // The current sticker leaves edit mode first so its edit controls are not captured in the
        // bitmap.
        removeControls();
        mainFrame.setDrawingCacheEnabled(true);

        // captureView renders mainFrame to a bitmap that is handed to SavingActivity through a
        // static field rather than through the intent.
        GalleryUtils.selectedBitmap=captureView(mainFrame);
        openActivity(SavingActivity.class);
    }

    /**
     * Only currentView needs switching off, because setCurrentView and onEdit keep at most one
     * sticker in edit mode.
     */
    private void removeControls() {
        Log.e("GarnishActivity","removeControls() Called");
        if (currentView != null) {
            currentView.setInEdit(false);
        } else {
            Log.e("GarnishActivity","removeControls() mCurrentView not null");
        }

    }

    private void loadFrameIds(){
        frameIds=new ArrayList<>();

        // Auto-boxes each int from the static array into the list the frame adapter takes.
        for (Integer frameRes:
                GalleryUtils.frameResIds) {

            frameIds.add(frameRes);
        }
    }
    /**
     * The 50 sticker ids are built once and the same list is returned on later calls.
     */
    private ArrayList<Integer> getStickers(){

        if(stickerIds==null){

            stickerIds=new ArrayList<>();
            stickerIds.add(R.drawable.stickers1);
            stickerIds.add(R.drawable.stickers2);
            stickerIds.add(R.drawable.stickers3);
            stickerIds.add(R.drawable.stickers4);
            stickerIds.add(R.drawable.stickers5);
            stickerIds.add(R.drawable.stickers6);
            stickerIds.add(R.drawable.stickers7);
            stickerIds.add(R.drawable.stickers8);
            stickerIds.add(R.drawable.stickers9);
            stickerIds.add(R.drawable.stickers10);

            stickerIds.add(R.drawable.stickers11);
            stickerIds.add(R.drawable.stickers12);
            stickerIds.add(R.drawable.stickers13);
            stickerIds.add(R.drawable.stickers14);
            stickerIds.add(R.drawable.stickers15);
            stickerIds.add(R.drawable.stickers16);
            stickerIds.add(R.drawable.stickers17);
            stickerIds.add(R.drawable.stickers18);
            stickerIds.add(R.drawable.stickers19);
            stickerIds.add(R.drawable.stickers20);

            stickerIds.add(R.drawable.stickers21);
            stickerIds.add(R.drawable.stickers22);
            stickerIds.add(R.drawable.stickers23);
            stickerIds.add(R.drawable.stickers24);
            stickerIds.add(R.drawable.stickers25);
            stickerIds.add(R.drawable.stickers26);
            stickerIds.add(R.drawable.stickers27);
            stickerIds.add(R.drawable.stickers28);
            stickerIds.add(R.drawable.stickers29);
            stickerIds.add(R.drawable.stickers30);


            stickerIds.add(R.drawable.stickers31);
            stickerIds.add(R.drawable.stickers32);
            stickerIds.add(R.drawable.stickers33);
            stickerIds.add(R.drawable.stickers34);
            stickerIds.add(R.drawable.stickers35);
            stickerIds.add(R.drawable.stickers36);
            stickerIds.add(R.drawable.stickers37);
            stickerIds.add(R.drawable.stickers38);
            stickerIds.add(R.drawable.stickers39);
            stickerIds.add(R.drawable.stickers40);

            stickerIds.add(R.drawable.stickers41);
            stickerIds.add(R.drawable.stickers42);
            stickerIds.add(R.drawable.stickers43);
            stickerIds.add(R.drawable.stickers44);
            stickerIds.add(R.drawable.stickers45);
            stickerIds.add(R.drawable.stickers46);
            stickerIds.add(R.drawable.stickers47);
            stickerIds.add(R.drawable.stickers48);
            stickerIds.add(R.drawable.stickers49);
            stickerIds.add(R.drawable.stickers50);
        }

        return stickerIds;
    }

    /**
     * Clearing handler lets the next scheduleEnableControls call post a new task.
     */
    private void enableControls(){
        setControlsEnabled(true);
        handler=null;
    }


    /**
     * handler doubles as a flag that a delayed task is pending; while it is set, further enable
     * requests are dropped until the task clears it, and a reset request replaces the task.
     */
    private void scheduleEnableControls() {
        // Requests arriving while a task is pending are dropped, so the first request fixes the
        // enable time at 1000 ms after it.
        Log.e("GarnishActivity","enableAfterSomeTime Called");
        if(handler==null){
                handler=new Handler();
                handler.postDelayed(GarnishActivity.this::enableControls,1000);
            }else{
            Log.e("GarnishActivity","Handler is Running");

        }
    }

    /**
     * Unlike scheduleEnableControls, this always posts, so the reset runs 2000 ms after the latest
     * call.
     */
    private void scheduleEnableAfterDelay() {
        Log.e("GarnishActivity","workAfterSomeTime Called");
        if(handler==null){
                handler=new Handler();
            }else{
            Log.e("GarnishActivity","Handler is Running");
            // A pending enable after a photo drag would not restore dragging; the reset takes its
            // place and enables the controls too.
            handler.removeCallbacksAndMessages(null);
        }
        handler.postDelayed(GarnishActivity.this::resetEditState,2000);
    }

    /**
     * Undoes what onEdit set up: the photo gets its touch listener back, the current sticker
     * leaves edit mode and the toolbar is enabled.
     */
    private void resetEditState(){
        movableImage.setOnTouchListener(touchListener);
        removeControls();
        setControlsEnabled(true);
        handler=null;
    }

}
