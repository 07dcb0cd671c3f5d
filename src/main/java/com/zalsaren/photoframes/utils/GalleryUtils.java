package com.zalsaren.photoframes.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.zalsaren.photoframes.AlbumItem;
import com.scenary.nature.forest.photoframe.naturephotoframeshd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class GalleryUtils {

    public static String selectedImagePathKey = "sel_img_path";
    public static Bitmap selectedBitmap;
    public static String selectedFrameImageKey = "sel_frame_img";
    public static final List<String> IMAGE_EXTENSIONS = Arrays.asList("jpg", "jpeg", "png");
    public static boolean enabled = true;
    /**
     * Ten frame drawables in display order; an index into this array must stay in 0–9.
     */
    public static Integer[] frameResIds = {
            R.drawable.res01,R.drawable.res02,R.drawable.res03,
            R.drawable.res04,R.drawable.res05,R.drawable.res06,
            R.drawable.res07,R.drawable.res08,R.drawable.res09,R.drawable.res10};

    /**
     * Method for return list of images
     * @param context
     **/
    public static ArrayList<AlbumItem> listImages(Context context) {

        ArrayList<AlbumItem> list = new ArrayList<AlbumItem>();
        // Scans only the top level of a folder named after the app string under external storage;
        // subfolders are not read.
        File directory = new File(Environment.getExternalStorageDirectory()
                + File.separator
                + context.getResources().getString(R.string.app_name));
        // Check for directory
        if (directory.isDirectory())
        {
            // Getting list of file paths
            File[] listFiles = directory.listFiles();

            // Check for count
            if (listFiles != null && listFiles.length > 0)
            {
                // The names are the save times, so sorting by name puts the oldest first.
                Arrays.sort(listFiles);
                // Loop through all files
                for (int i = 0; i < listFiles.length; i++)
                {
                    // Get file absolute path
                    String absolutePath = listFiles[i].getAbsolutePath();
                    // The item shows the bare file name while keeping the full path for loading.
                    String fileName = listFiles[i].getName();

                    // Check for supported file extension
                    if ( isImageFile(absolutePath))
                    {
                        AlbumItem albumItem = new AlbumItem();
                        // Adding Item to ArrayList
                        albumItem.setName(fileName);
                        albumItem.setPath(absolutePath);
                        list.add(albumItem);
                    }
                }

                // Newest files first
                if (list.size() > 0)
                {
                    // The listing is sorted by name, which is the save time, so reversing puts
                    // the newest first.
                    Collections.reverse(list);
                }
            }
        }
        return list;
    }


    public static boolean isImageFile(String path) {
        // Takes the text after the last dot; with no dot, lastIndexOf gives -1, so the whole path
        // is tested and fails. "a/b.JPG" becomes "jpg" and matches.
        String fileExt = path.substring(path.lastIndexOf(".") + 1, path.length());
        if (IMAGE_EXTENSIONS.contains(fileExt.toLowerCase(Locale.getDefault()))) {
            return true;
        }
        return false;
    }
}
