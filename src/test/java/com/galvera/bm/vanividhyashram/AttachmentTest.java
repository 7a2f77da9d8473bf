package com.galvera.bm.vanividhyashram;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.galvera.bm.vanividhyashram.activity.PhotoPickerActivity;
import com.galvera.bm.vanividhyashram.activity.TabActivity;
import com.galvera.bm.vanividhyashram.activity.WebActivity;
import com.galvera.bm.vanividhyashram.utils.DatePickerUtil;

import java.io.File;
import java.io.InputStream;

import org.garmeren.VaniVidhyashramConnectorService;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowContentResolver;

/** Job 8: open the attachments of the school's messages from the chat tab. */
@Config(shadows = {AttachmentTest.NoSyncPending.class, AttachmentTest.UndecodableIsNull.class})
public class AttachmentTest extends AppHost {
    private static final String FILES = "http://server.example:8080/files/";

    /** The host's part: Robolectric's ContentResolver has no isSyncPending; no sync is ever pending. */
    @Implements(ContentResolver.class)
    public static class NoSyncPending extends ShadowContentResolver {
        @Implementation
        protected static boolean isSyncPending(Account account, String authority) {
            return false;
        }
    }

    /** The host's part: like Android, BitmapFactory gives null for a stream it cannot decode (Robolectric throws). */
    @Implements(BitmapFactory.class)
    public static class UndecodableIsNull extends ShadowBitmapFactory {
        @Implementation
        protected static Bitmap decodeStream(InputStream stream) {
            try {
                return ShadowBitmapFactory.decodeStream(stream);
            } catch (RuntimeException e) {
                return null;
            }
        }
    }

    /** The host's part: binding the connector service hands TabActivity the service's own binder. */
    @Before
    public void serviceBinds() {
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VaniVidhyashramConnectorService.class),
                Robolectric.buildService(VaniVidhyashramConnectorService.class).get().onBind(null));
    }

    @Test
    public void imageIsDownloadedAndOpensInThePickerDocumentOpensInTheViewer() {
        TabActivity tab = login();
        String today = DatePickerUtil.getCurrentDateOnly(), img = "img" + System.nanoTime(), doc = "doc" + System.nanoTime();
        receive(schoolMessage(img, "MSG", "IMG", "{\"title\":\"Homework\",\"description\":\"Page 12\",\"url\":\"" + FILES + "homework.jpg\"}", today));
        File image = new File(Environment.getExternalStorageDirectory(), "Vani Vidyaashram/Images/" + img + ".jpg");
        waitFor("the image in attachment_tb", () -> rows("attachment_tb", "msgid=? and filePath=?", img, image.getPath()) == 1);
        assertEquals(new File("stubs/files/homework.jpg").length(), image.length());

        row(tab, img).findViewById(R.id.message_image).performClick();
        Intent picker = nextStarted(tab);
        assertEquals(PhotoPickerActivity.class.getName(), picker.getComponent().getClassName());
        assertEquals(image.getPath(), picker.getStringArrayListExtra("path").get(picker.getIntExtra("position", -1)));

        receive(schoolMessage(doc, "MSG", "DOC", "{\"title\":\"Circular\",\"description\":\"Holidays\",\"url\":\"" + FILES + "circular.pdf\"}", today));
        row(tab, doc).findViewById(R.id.file_image).performClick();
        Intent viewer = nextStarted(tab);
        assertEquals(WebActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals("DOC", viewer.getStringExtra("TYPE"));
        assertEquals(FILES + "circular.pdf", viewer.getStringExtra("URL"));
    }

    /** The row of the chat list that shows the message, once the list holds it. */
    private static View row(TabActivity tab, String msgId) {
        waitFor("the row of " + msgId, () -> laidOutRow(tab, msgId) != null);
        View row = laidOutRow(tab, msgId);
        assertTrue(row.isShown());
        return row;
    }

    private static View laidOutRow(TabActivity tab, String msgId) {
        RecyclerView list = tab.findViewById(R.id.msgListView);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (msgId.equals(((TextView) list.getChildAt(i).findViewById(R.id.msgId)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }
}
