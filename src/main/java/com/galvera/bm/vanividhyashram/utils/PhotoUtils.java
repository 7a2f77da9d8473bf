/*
 * Both public methods run the same MediaStore query through getPaths, differing only in the
 * content uri, and return the DATA column of each matching row as a list.
 */
package com.galvera.bm.vanividhyashram.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;

/**
 * Paths of the pictures and videos of one folder of the device (MediaStore bucket), newest first.
 */
public class PhotoUtils {

    public static ArrayList<String> getAllImageFromParticularImageFolder(Activity activity, String folder) {
        return getPaths(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, folder);
    }

    public static ArrayList<String> getAllVideoFromParticularVideoFolder(Activity activity, String folder) {
        return getPaths(activity, MediaStore.Video.Media.EXTERNAL_CONTENT_URI, folder);
    }

    private static ArrayList<String> getPaths(Activity activity, Uri uri, String folder) {
        ArrayList<String> paths = new ArrayList<>();
        // folder is bound as the only selection argument; the selection and sort order come from
        // StaticValues.
        Cursor cursor = activity.getContentResolver().query(uri, new String[]{MediaStore.MediaColumns.DATA},
                StaticValues.getFirstimageFromImageFolder, new String[]{folder}, StaticValues.getAllLatestImage);
        // A null cursor yields an empty list rather than an error.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        return paths;
    }
}
