/*
 * Copies two sample images from stubs/files into external storage and opens the photo picker with
 * their paths and the action IMG. It then pages the ViewPager forward and back, and the action bar
 * title counts positions from one. Tapping send on the second page must set result code 1 with
 * that file's Uri and finish the picker.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;

import com.galvera.bm.vanividhyashram.activity.PhotoPickerActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Job 16: page through photos given as a path list and send one back. */
public class PhotoPickerTest extends AppHost {

    @Test
    public void pagesThroughThePathsAndSendReturnsTheFile() throws Exception {
        ArrayList<String> paths = new ArrayList<>();
        for (String name : new String[]{"homework.jpg", "ad.jpg"}) {
            File file = new File(Environment.getExternalStorageDirectory(), name);
            // Without REPLACE_EXISTING, Files.copy throws if the target already exists, so each
            // run needs the files absent from external storage.
            Files.copy(Paths.get("stubs/files", name), file.toPath());
            paths.add(file.getAbsolutePath());
        }
        Intent intent = new Intent(app, PhotoPickerActivity.class).putExtra("action", "IMG").putStringArrayListExtra("path", paths);
        PhotoPickerActivity picker = Robolectric.buildActivity(PhotoPickerActivity.class, intent).setup().get();
        ViewPager pager = picker.findViewById(R.id.pager);

        pager.setCurrentItem(1);
        // The title counts from one: page index 1 reads "2 of 2".
        assertEquals("2 of 2", picker.getSupportActionBar().getTitle());
        pager.setCurrentItem(0);
        assertEquals("1 of 2", picker.getSupportActionBar().getTitle());

        pager.setCurrentItem(1);
        // The send button is taken from the pager's second child view while the second page is
        // current.
        pager.getChildAt(1).findViewById(R.id.btnSend).performClick();
        assertEquals(1, shadowOf(picker).getResultCode());
        // The result's data is a file Uri made from the path sent in at that position.
        assertEquals(Uri.fromFile(new File(paths.get(1))), shadowOf(picker).getResultIntent().getData());
        assertTrue(picker.isFinishing());
    }
}
