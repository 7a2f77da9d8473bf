/*
 * Drives the chat tab of a logged-in parent through two received attachments. An image message
 * must be downloaded into external storage and recorded in attachment_tb before a tap on it opens
 * the photo picker on that file. A document message must open the web viewer on its server
 * address. The image file is then emptied and tapped again, and it must be fetched anew from its
 * own address.
 */
package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Environment;

import com.galvera.bm.vanividhyashram.activity.PhotoPickerActivity;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.activity.WebActivity;
import com.galvera.bm.vanividhyashram.imageloader.MemoryCache;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

/** Job 8: open the attachments of the school's messages from the chat tab. */
public class AttachmentTest extends AppHost {
    private static final String FILES = "https://server.example:8080/files/";

    @Test
    public void imageIsDownloadedAndOpensInThePickerDocumentOpensInTheViewer() throws Exception {
        TabActivity tab = login();
        // The nanoTime suffixes make each message id unique, so rows that other tests left in the
        // same database cannot satisfy the counts below.
        String today = DatePickerUtil.getCurrentDateOnly(), img = "img" + System.nanoTime(), doc = "doc" + System.nanoTime();
        receive(schoolMessage(img, "MSG", "IMG", "{\"title\":\"Homework\",\"description\":\"Page 12\",\"url\":\"" + FILES + "homework.jpg\"}", today));
        File image = new File(Environment.getExternalStorageDirectory(), "Vani Vidyaashram/Images/" + img + ".jpg");
        // Exactly one row must tie this msgid to the path the download writes, which is named
        // after the message id.
        waitFor("the image in attachment_tb", () -> rows("attachment_tb", "msgid=? and filePath=?", img, image.getPath()) == 1);
        assertEquals(new File("stubs/files/homework.jpg").length(), image.length());

        row(tab, img).findViewById(R.id.message_image).performClick();
        Intent picker = nextStarted(tab);
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        // The picker receives the list of image paths plus an index, and the path at that index
        // must be this file.
        assertEquals(image.getPath(), picker.getStringArrayListExtra("path").get(picker.getIntExtra("position", -1)));

        receive(schoolMessage(doc, "MSG", "DOC", "{\"title\":\"Circular\",\"description\":\"Holidays\",\"url\":\"" + FILES + "circular.pdf\"}", today));
        row(tab, doc).findViewById(R.id.file_image).performClick();
        Intent viewer = nextStarted(tab);
        assertEquals(WebActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("DOC", viewer.getStringExtra("TYPE"));
        assertEquals(FILES + "circular.pdf", viewer.getStringExtra("URL"));

        // Tapped once its file is empty, with no download started yet in this run (as after a new
        // start of the app), the image is fetched again from its own address, not the last row's.
        new FileOutputStream(image).close();
        new MemoryCache().clear();
        row(tab, img).findViewById(R.id.message_image).performClick();
        nextStarted(tab);
        // The wait is on the file's length, not on a table row, because attachment_tb already
        // holds this image's row from the first download.
        waitFor("the image downloaded again", () -> image.length() > 0);
        assertEquals(new File("stubs/files/homework.jpg").length(), image.length());
    }

}
